/*
 * Tests Expression: evaluating bracketed arithmetic inside formula text into HTML, refusing
 * malformed formulas with a specific ExpressionFormatException code, throwing on undefined
 * results, and splitting and joining multi-letter variables.
 */
package sk.aldadex.gox.expressionlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExpressionTest {

    /** The evaluated HTML without its colours. */
    private static String evaluate(String formula, Object... nameValues) throws Exception {
        Expression expression = new Expression(formula, false);
        for (int i = 0; i < nameValues.length; i += 2) {
            expression.getVariables().put((String) nameValues[i], ((Number) nameValues[i + 1]).doubleValue());
        }
        // Strips every tag except <br>, so the line breaks stay visible in the expected strings.
        return expression.evaluateToHtml().replaceAll("<(?!br>)[^>]*>", "");
    }

    private static void assertRefused(int code, String formula) {
        try {
            new Expression(formula, true);
            fail(formula);
        } catch (ExpressionFormatException e) {
            assertEquals(formula, code, e.getCode());
        }
    }

    @Test
    public void arithmeticInsideBracketsFollowsPriorities() throws Exception {
        // Trace with A=4 and B=5: (1+2*3)=7, (A^2-B%3)=16-2=14 and (-B+10)=5, which are joined as
        // written into "7.145".
        assertEquals("N 7.145", evaluate("N (1+2*3).(A^2-B%3)(-B+10)", "A", 4, "B", 5));
        // (2A) with A=6 gives 12, followed by (B) = 2, hence "122"; (A:A*2) is read from left to
        // right as 6:6=1, then 1*2=2.
        assertEquals("122 2", evaluate("(2A)(B) (A:A*2)", "A", 6, "B", 2));
        // Non-whole results are rounded to three decimals.
        assertEquals("0.667", evaluate("(2/3)"));
        // A bare number keeps its leading zeros, and 10^20 is printed in Java's double notation.
        assertEquals("0.5 007 1.0E20", evaluate("(0.5) (007) (10^20)"));
        // While a variable has no value, its bracket stays unevaluated and is spaced out around
        // the operator.
        assertEquals("N 49 (A + 1)", evaluate("N 49 (A+1)"));
    }

    @Test
    public void textKeepsLineBreaksAndMarkupCharacters() throws Exception {
        // Each N…E pair goes on its own line, with an empty line between the pairs.
        assertEquals("N 1 <br>E 2 <br><br>N 3 <br>E 4", evaluate("N 1 E 2 N 3 E 4"));
        // Markup characters are escaped as HTML entities, not passed on as tags.
        assertEquals("a&lt;b &amp; c&gt;d", evaluate("a<b & c>d"));
    }

    @Test
    public void undefinedResultsThrow() throws Exception {
        // A zero divisor for both / and % throws DivisionByZeroException.
        for (String formula : new String[]{"(1/A)", "(5%A)"}) {
            try {
                evaluate(formula, "A", 0);
                fail(formula);
            } catch (DivisionByZeroException expected) {
            }
        }
        // 0^0 is refused with its own exception.
        try {
            evaluate("(A^A)", "A", 0);
            fail();
        } catch (ZeroToZeroException expected) {
        }
    }

    @Test
    public void badFormulasAreRefusedWithTheirCodes() {
        // assertRefused checks the exact code carried by each exception, not only that parsing
        // failed.
        assertRefused(ExpressionFormatException.EMPTY_EXPRESSION, " \n ");
        assertRefused(ExpressionFormatException.TOO_LONG, "N".repeat(Expression.MAX_LENGTH + 1));
        assertRefused(ExpressionFormatException.X_IN_FORMULA, "(2x3)");
        // A bracket left unclosed and a bracket closed with the wrong kind both give
        // INVALID_BRACKET_END, while a stray closing bracket gives INVALID_BRACKET.
        assertRefused(ExpressionFormatException.INVALID_BRACKET_END, "(1+(2)");
        assertRefused(ExpressionFormatException.INVALID_BRACKET_END, "(1+2]");
        assertRefused(ExpressionFormatException.INVALID_BRACKET, "N 1)");
        assertRefused(ExpressionFormatException.INVALID_OPERATOR_OCCURENCE, "(1+*2)");
        assertRefused(ExpressionFormatException.INVALID_END, "(1) +");
        assertRefused(ExpressionFormatException.INVALID_VARIABLE, "(A.5)");
        assertRefused(ExpressionFormatException.INVALID_SEQUENCE_AFTER_OPERAND, "(1 .5)");
        assertRefused(ExpressionFormatException.INVALID_NUMBER, "(1.2.3)");
        assertRefused(ExpressionFormatException.INVALID_CHARACTER, "(1#2)");
    }

    @Test
    public void transformedVariablesSplitIntoLettersAndJoinBack() throws Exception {
        // Worked example: AB=12 splits into one variable per letter, A=1 and B=2, and AB is
        // removed.
        Expression expression = new Expression("N (AB)", false);
        expression.getVariables().put("AB", 12.0);

        expression.transformVariables();
        assertEquals(1.0, expression.getVariables().get("A"), 0);
        assertEquals(2.0, expression.getVariables().get("B"), 0);
        assertNull(expression.getVariables().get("AB"));
        expression.getVariables().put("B", 5.0);

        // Transforming again joins the letters back into AB, so after B was changed to 5 the value
        // is 15.
        expression.transformVariables();
        assertEquals("[AB]", expression.getVariables().keySet().toString());
        assertEquals("N 15", expression.evaluateToHtml().replaceAll("<[^>]*>", ""));
    }
}
