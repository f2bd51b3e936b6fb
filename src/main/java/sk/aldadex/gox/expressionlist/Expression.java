/*
 * Parses a formula string into a postfix list of nodes and renders that list as HTML, either
 * verbatim or evaluated. The constructor normalizes the input and then scans it once with a
 * shunting-yard operator stack. Outside brackets, adjacent text, numbers, variables and # comments
 * are joined by concatenation operators. Inside brackets, it reads arithmetic with implicit
 * multiplication and a leading sign. toHtml and evaluateToHtml replay the postfix list on a stack.
 * Variable values live in one sorted map shared with every NodeVariable, and notes and photo paths
 * per variable live in a separate map that the accessors tolerate being null.
 */
package sk.aldadex.gox.expressionlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

public class Expression implements Serializable {

  private static final long serialVersionUID = -8788749853845165187L;

  /**
   * Checked against the raw input before trimming, so surrounding spaces count toward the limit.
   */
  public static final int MAX_LENGTH = 1500;

  /**
   * createOperator maps these characters to node types, and isOperator accepts the same set; '/'
   * and ':' both make a NodeDiv, which receives the character it came from.
   */
  public static final char plus = '+';
  public static final char minus = '-';
  public static final char multi = '*';
  public static final char div1 = '/';
  public static final char div2 = ':';
  public static final char mod = '%';
  public static final char equals = '=';
  public static final char exp = '^';

  /**
   * Look-alike characters the constructor rewrites first: the no-break space becomes a plain
   * space, and the en dash, em dash and Unicode minus become '-'.
   */
  private static final char pevna_medzera = '\u00a0';
  private static final char pomlcka1 = '\u2013';
  private static final char pomlcka2 = '\u2014';
  private static final char minus_unicode = '\u2212';

  /**
   * Kind of operand being collected in buffer; processOperand turns each kind into its own node
   * class.
   */
  private static final int stringConstant = 0;
  private static final int doubleConstant = 1;
  private static final int variable = 2;
  private static final int comment = 3;

  /**
   * Parser position: an operand is expected (at the start or after an operator or opening
   * bracket), an operand is being collected, or an operand was ended by whitespace or a closing
   * bracket.
   */
  private static final int beforeOperand = 0;
  private static final int processingOperand = 1;
  private static final int afterOperand = 2;

  /**
   * Operands and operators in postfix order. The constructor fills it, toHtml and evaluateToHtml
   * read it front to back, and transformVariables replaces variable nodes in place.
   */
  private List<Node> nodes = new ArrayList<>();
  /**
   * Sorted by name; this same instance is handed to every NodeVariable created while parsing, and
   * transformVariables prunes its keys.
   */
  private Map<String, Double> variables = new TreeMap<>();
  /**
   * Notes and photo paths per variable name; it can become null through setMapVarData, which the
   * accessors below handle.
   */
  private Map<String, VarData> mapVarData = new HashMap<>();
  /**
   * Starts false and is flipped by each transformVariables call.
   */
  private boolean oneLetterVariables = false;
  /**
   * Can be set to null through setVisitedCoordinates; getVisitedCoordinates recreates it on
   * demand.
   */
  private Set<String> visitedCoordinates = new HashSet<>();

  private String caption;

  private boolean found;
  /**
   * Starts true and is changed only by changeAddExtraZeros; apart from its getter, nothing in this
   * class reads it.
   */
  private boolean addExtraZeros = true;

  /**
   * Parses s into nodes and throws ExpressionFormatException with a reason code at the first
   * malformed spot, so a constructed object always holds a complete postfix list.
   */
  public Expression(String s, boolean checkDestruktivnu) throws ExpressionFormatException {

    if (s.length() > MAX_LENGTH) {
      throw new ExpressionFormatException(ExpressionFormatException.TOO_LONG, null);
    }

    s = s.replace(pevna_medzera, ' ');
    s = s.replace(pomlcka1, '-');
    s = s.replace(pomlcka2, '-');
    s = s.replace(minus_unicode, '-');
    s = s.trim();

    // Input that is empty after normalizing and trimming, for example only no-break spaces, raises
    // EMPTY_EXPRESSION.
    if (s.length() == 0) {
      throw new ExpressionFormatException(ExpressionFormatException.EMPTY_EXPRESSION, null);
    }

    // A lowercase x anywhere, even inside a comment, is rejected when checkDestruktivnu is set; an
    // uppercase X passes.
    if (checkDestruktivnu && s.contains("x")) {
      throw new ExpressionFormatException(ExpressionFormatException.X_IN_FORMULA, null);
    }

    // operatorStack holds the pending operators. openBrackets chooses text mode (0) or arithmetic
    // mode (above 0). whiteSpace records whether whitespace came before the next operand and is
    // passed to NodeConcat. white decides whether the next N or S gets one or two leading
    // newlines. unaryMinus allows a leading sign.
    LinkedList<NodeOperator> operatorStack = new LinkedList<>();
    int openBrackets = 0;
    String buffer = null;
    int pozicia = beforeOperand;
    int typOperandu = stringConstant;
    boolean whiteSpace = false;
    boolean white = true;
    boolean unaryMinus = false;

    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);

      // Text mode: letters, digits and punctuation build a chain of operands joined by NodeConcat,
      // and operators are allowed only after numbers or variables.
      if (openBrackets == 0) {

        if (Character.isLetter(ch) || ch == '_') {

          switch (pozicia) {

            case beforeOperand:
              // At an operand start, an uppercase W, E, N or S begins a text constant on a new
              // line, while any other letter or '_' begins a variable. W and E always get one
              // newline; N or S gets one while white is true and two afterwards.
              if (isWENS(ch)) {
                if (isWE(ch)) {
                  buffer = "\n" + ch;
                } else {
                  if (white) {
                    buffer = "\n" + ch;
                    white = false;
                  } else {
                    buffer = "\n\n" + ch;
                  }
                }
                typOperandu = stringConstant;
              } else {
                buffer = String.valueOf(ch);
                typOperandu = variable;
              }
              pozicia = processingOperand;
              break;

            case processingOperand:

              switch (typOperandu) {

                case stringConstant:
                  // Consecutive W, E, N and S letters stay in one text constant, each on its own
                  // line, so "NE" collects "\nN\nE".
                  if (isWENS(ch)) {
                    if (isWE(ch)) {
                      buffer += "\n" + ch;
                    } else {
                      if (white) {
                        buffer += "\n" + ch;
                        white = false;
                      } else {
                        buffer += "\n\n" + ch;
                      }
                    }
                  } else {
                    // Any other letter ends the text constant and starts a variable, so "Nab"
                    // gives the text N joined to the variable ab.
                    processOperand(typOperandu, buffer);
                    processNewOperator(operatorStack, new NodeConcat(whiteSpace));
                    buffer = String.valueOf(ch);
                    typOperandu = variable;
                    whiteSpace = false;
                  }
                  break;

                // A variable appends every further letter, including W, E, N and S, so "aN" is a
                // single variable; inside a comment, letters are plain text.
                case comment:
                case variable:
                  buffer += ch;
                  break;

                // A letter right after a number ends the number and starts a text or variable
                // operand joined to it, as in "49N".
                case doubleConstant:
                  processOperand(typOperandu, buffer);
                  processNewOperator(operatorStack, new NodeConcat(whiteSpace));

                  if (isWENS(ch)) {
                    if (isWE(ch)) {
                      buffer = "\n" + ch;
                    } else {
                      if (white) {
                        buffer = "\n" + ch;
                        white = false;
                      } else {
                        buffer = "\n\n" + ch;
                      }
                    }
                    typOperandu = stringConstant;
                  } else {
                    buffer = String.valueOf(ch);
                    typOperandu = variable;
                  }
                  whiteSpace = false;
                  break;
              }
              break;

            // Reached after whitespace or a closing bracket; the new operand is joined to the
            // finished one by a concat.
            case afterOperand:
              processNewOperator(operatorStack, new NodeConcat(whiteSpace));
              if (isWENS(ch)) {
                if (isWE(ch)) {
                  buffer = "\n" + ch;
                } else {
                  if (white) {
                    buffer = "\n" + ch;
                    white = false;
                  } else {
                    buffer = "\n\n" + ch;
                  }
                }
                typOperandu = stringConstant;
              } else {
                buffer = String.valueOf(ch);
                typOperandu = variable;
              }
              pozicia = processingOperand;
              whiteSpace = false;
              break;

          }

        } else if (Character.isDigit(ch)) {

          switch (pozicia) {

            case beforeOperand:
              buffer = String.valueOf(ch);
              pozicia = processingOperand;
              typOperandu = doubleConstant;
              break;

            case processingOperand:

              switch (typOperandu) {

                // Outside brackets, a digit ends a variable, so "a1" gives the variable a joined
                // to the number 1, while inside brackets "(a1)" is one variable.
                case stringConstant:
                case variable:
                  processOperand(typOperandu, buffer);
                  processNewOperator(operatorStack, new NodeConcat(whiteSpace));
                  buffer = String.valueOf(ch);
                  typOperandu = doubleConstant;
                  whiteSpace = false;
                  break;

                case doubleConstant:
                case comment:
                  buffer += ch;
                  break;
              }
              break;

            case afterOperand:
              processNewOperator(operatorStack, new NodeConcat(whiteSpace));
              buffer = String.valueOf(ch);
              pozicia = processingOperand;
              typOperandu = doubleConstant;
              whiteSpace = false;
              break;

          }

        } else if (isOperator(ch)) {

          switch (pozicia) {

            // An operator with no left operand, such as a leading "+" outside brackets, is
            // rejected; signs are read only inside brackets.
            case beforeOperand:
              throw new ExpressionFormatException(ExpressionFormatException.INVALID_OPERATOR_OCCURENCE, getExceptionMessage(s, i));

            case processingOperand:

              switch (typOperandu) {

                // An operator may not follow a text constant, so "N+1" is rejected, while "1+N"
                // passes because the text comes after the operator.
                case stringConstant:
                  throw new ExpressionFormatException(ExpressionFormatException.INVALID_OPERATOR_OCCURENCE, getExceptionMessage(s, i));

                // Inside a comment, an operator character is plain text.
                case comment:
                  buffer += ch;
                  break;

                // After a number or variable, the operand is emitted and the operator goes through
                // the priority stack, so "2*3" is arithmetic even outside brackets.
                case doubleConstant:
                case variable:
                  processOperand(typOperandu, buffer);
                  processNewOperator(operatorStack, createOperator(ch));
                  pozicia = beforeOperand;
                  break;
              }
              break;

            case afterOperand:

              processNewOperator(operatorStack, createOperator(ch));
              pozicia = beforeOperand;
              break;

          }

        } else if (isWhiteCharacter(ch)) {

          switch (pozicia) {

            case processingOperand:

              // A comment runs to the end of the line: spaces and tabs join it, while a newline or
              // carriage return ends it like any other operand.
              if (typOperandu == comment && !isEndOfLine(ch)) {
                buffer += ch;
              } else {
                processOperand(typOperandu, buffer);
                pozicia = afterOperand;
              }
              break;
            // Repeated whitespace is absorbed here; only the flag below records it.
            case beforeOperand:
            case afterOperand:
              break;
          }

          // Set for every whitespace character, even one inside a comment, and consumed by the
          // next NodeConcat created.
          whiteSpace = true;

        } else if (isOpeningBracket(ch)) {

          switch (pozicia) {

            // At the start or after an operator, a bracket only opens a group, as in "a+(b)".
            case beforeOperand:
              operatorStack.addLast(new NodeOpeningBracket(ch));
              break;

            case processingOperand:

              // continue skips unaryMinus and openBrackets++, so a bracket inside a comment never
              // opens a group.
              if (typOperandu == comment) {
                buffer += ch;
                continue;
              }
              // The unfinished operand is emitted and control falls through, so the group is
              // concatenated to it: "N(2+3)" becomes N joined to (2+3).
              processOperand(typOperandu, buffer);

            case afterOperand:
              processNewOperator(operatorStack, new NodeConcat(whiteSpace));
              operatorStack.addLast(new NodeOpeningBracket(ch));
              pozicia = beforeOperand;
              whiteSpace = false;
              break;
          }

          // From here the loop is in bracket mode; unaryMinus lets an operand position inside the
          // group accept a sign.
          unaryMinus = true;
          openBrackets++;

        } else if (isClosingBracket(ch)) {

          // outside brackets a closing bracket is only allowed inside a comment
          if (pozicia != processingOperand || typOperandu != comment) {
            throw new ExpressionFormatException(ExpressionFormatException.INVALID_BRACKET, getExceptionMessage(s, i));
          }
          buffer += ch;

        } else if (isDecimalPoint(ch)) {

          // outside brackets a decimal point is part of a text constant
          switch (pozicia) {
            // At an operand start, "." or "," begins a text constant.
            case beforeOperand:
              buffer = String.valueOf(ch);
              typOperandu = stringConstant;
              pozicia = processingOperand;
              break;
            case processingOperand:

              switch (typOperandu) {
                case stringConstant:
                case comment:
                  buffer += ch;
                  break;
                // A point ends a number, so outside brackets "49.5" gives 49, the text "." and 5
                // joined by concats; only inside brackets is it one decimal number.
                case variable:
                case doubleConstant:
                  processOperand(typOperandu, buffer);
                  processNewOperator(operatorStack, new NodeConcat(whiteSpace));
                  buffer = String.valueOf(ch);
                  typOperandu = stringConstant;
                  whiteSpace = false;
                  break;
              }
              break;
            case afterOperand:
              processNewOperator(operatorStack, new NodeConcat(whiteSpace));
              buffer = String.valueOf(ch);
              typOperandu = stringConstant;
              pozicia = processingOperand;
              whiteSpace = false;
              break;
          }

        } else if (ch == '?') {

          switch (pozicia) {
            // A question mark always starts or extends a text constant with two newlines in front
            // of it, and white is left unchanged.
            case beforeOperand:
              buffer = "\n\n" + ch;
              typOperandu = stringConstant;
              pozicia = processingOperand;
              break;
            case processingOperand:

              switch (typOperandu) {
                case stringConstant:
                  buffer += "\n\n" + ch;
                  break;
                case comment:
                  buffer += ch;
                  break;
                case variable:
                case doubleConstant:
                  processOperand(typOperandu, buffer);
                  processNewOperator(operatorStack, new NodeConcat(whiteSpace));
                  buffer = "\n\n" + ch;
                  typOperandu = stringConstant;
                  break;
              }
              break;
            case afterOperand:
              processNewOperator(operatorStack, new NodeConcat(whiteSpace));
              buffer = "\n\n" + ch;
              typOperandu = stringConstant;
              pozicia = processingOperand;
              break;
          }

          // Set even though '?' is not whitespace, so the next NodeConcat created receives true.
          whiteSpace = true;
        } else if (ch == '#') {

          // A '#' starts a comment. With white true, it gets one newline and white stays true;
          // otherwise it gets two and white is reset to true, so the next N or S after the comment
          // gets a single newline.
          switch (pozicia) {
            case beforeOperand:
              if (white) {
                buffer = "\n" + ch;
              } else {
                buffer = "\n\n" + ch;
                white = true;
              }
              typOperandu = comment;
              pozicia = processingOperand;
              break;
            case processingOperand:

              switch (typOperandu) {
                // A '#' inside a text constant stays text, so a comment starts only at an operand
                // boundary or right after a number or variable.
                case stringConstant:
                case comment:
                  buffer += ch;
                  break;
                case variable:
                case doubleConstant:
                  processOperand(typOperandu, buffer);
                  // Comments are always joined with NodeConcat(false), whatever whitespace came
                  // before.
                  processNewOperator(operatorStack, new NodeConcat(false));
                  if (white) {
                    buffer = "\n" + ch;
                  } else {
                    buffer = "\n\n" + ch;
                    white = true;
                  }
                  typOperandu = comment;
                  whiteSpace = false;
                  break;
              }
              break;
            case afterOperand:
              processNewOperator(operatorStack, new NodeConcat(false));
              if (white) {
                buffer = "\n" + ch;
              } else {
                buffer = "\n\n" + ch;
                white = true;
              }
              typOperandu = comment;
              pozicia = processingOperand;
              whiteSpace = false;
              break;
          }

        } else {

          // outside brackets any other character is part of a text constant
          switch (pozicia) {
            case beforeOperand:
              buffer = String.valueOf(ch);
              typOperandu = stringConstant;
              pozicia = processingOperand;
              break;
            case processingOperand:

              switch (typOperandu) {
                case stringConstant:
                case comment:
                  buffer += ch;
                  break;
                // Any such character ends a number or variable and starts a text constant joined
                // to it.
                case variable:
                case doubleConstant:
                  processOperand(typOperandu, buffer);
                  processNewOperator(operatorStack, new NodeConcat(whiteSpace));
                  buffer = String.valueOf(ch);
                  typOperandu = stringConstant;
                  whiteSpace = false;
                  break;
              }
              break;
            case afterOperand:
              processNewOperator(operatorStack, new NodeConcat(whiteSpace));
              buffer = String.valueOf(ch);
              typOperandu = stringConstant;
              pozicia = processingOperand;
              whiteSpace = false;
              break;
          }
        }

      } else {

        // Bracket mode: arithmetic over variables, numbers, operators and nested groups. While an
        // operand is collected here, typOperandu is variable or doubleConstant, because every
        // operand started inside brackets is one of these.
        if (Character.isLetter(ch) || ch == '_') {

          switch (pozicia) {

            case beforeOperand:
              buffer = String.valueOf(ch);
              pozicia = processingOperand;
              typOperandu = variable;
              break;

            case processingOperand:

              switch (typOperandu) {

                // A letter right after a number implies multiplication: "(2a)" is 2*a.
                case doubleConstant:
                  processOperand(typOperandu, buffer);
                  processNewOperator(operatorStack, createOperator('*'));
                  buffer = String.valueOf(ch);
                  typOperandu = variable;
                  break;

                case variable:
                  buffer += ch;
                  break;
              }
              break;

            // An operand right after a nested group also multiplies: "((a)b)" is a*b. At top
            // level, "(a)b" is handled in text mode and gives a concat instead.
            case afterOperand:
              processNewOperator(operatorStack, createOperator('*'));
              buffer = String.valueOf(ch);
              pozicia = processingOperand;
              typOperandu = variable;
              break;

          }

        } else if (Character.isDigit(ch)) {

          switch (pozicia) {

            case beforeOperand:
              buffer = String.valueOf(ch);
              pozicia = processingOperand;
              typOperandu = doubleConstant;
              break;

            // Digits extend numbers and variables alike, so "(a1)" is the variable a1 and "(1.5)"
            // keeps the digits after the point.
            case processingOperand:
              buffer += ch;
              break;

            // A number after a nested group multiplies, so "((a)2)" is a*2.
            case afterOperand:
              processNewOperator(operatorStack, createOperator('*'));
              buffer = String.valueOf(ch);
              pozicia = processingOperand;
              typOperandu = doubleConstant;
              break;

          }

        } else if (isOperator(ch)) {

          switch (pozicia) {
            case beforeOperand:
              // A leading '-' becomes -1 times the next operand, and a leading '+' is dropped.
              // unaryMinus is set only by an opening bracket, so a sign at the very start outside
              // brackets is rejected.
              if ((ch == '+' || ch == '-') && unaryMinus) {
                if (ch == '-') {
                  processOperand(doubleConstant, "-1");
                  processNewOperator(operatorStack, new NodeMulti(true));
                }
              } else {
                throw new ExpressionFormatException(ExpressionFormatException.INVALID_OPERATOR_OCCURENCE, getExceptionMessage(s, i));
              }
              // Cleared only here and set again by every opening bracket, so after a bracket one
              // sign is accepted at the next operand position that has one, as in "(a*-b)".
              unaryMinus = false;
              break;
            // Falls through: the operand is emitted and then the operator is stacked.
            case processingOperand:
              processOperand(typOperandu, buffer);
            case afterOperand:
              processNewOperator(operatorStack, createOperator(ch));
              pozicia = beforeOperand;
              break;
          }

        } else if (isWhiteCharacter(ch)) {

          // Whitespace only ends an operand here; whiteSpace is not updated because bracket mode
          // makes no concats.
          switch (pozicia) {
            case processingOperand:
              processOperand(typOperandu, buffer);
              pozicia = afterOperand;
              break;
            case beforeOperand:
            case afterOperand:
              break;
          }

        } else if (isOpeningBracket(ch)) {

          switch (pozicia) {
            case beforeOperand:
              operatorStack.addLast(new NodeOpeningBracket(ch));
              break;
            // The operand before a nested bracket is multiplied into it: "(2(3+4))" is 2*(3+4).
            case processingOperand:
              processOperand(typOperandu, buffer);
            case afterOperand:
              processNewOperator(operatorStack, createOperator('*'));
              operatorStack.addLast(new NodeOpeningBracket(ch));
              pozicia = beforeOperand;
              break;
          }

          unaryMinus = true;
          openBrackets++;

        } else if (isClosingBracket(ch)) {

          switch (pozicia) {
            // A closing bracket where an operand is expected, as in "()" or "(a+)", raises
            // INVALID_BRACKET.
            case beforeOperand:
              throw new ExpressionFormatException(ExpressionFormatException.INVALID_BRACKET, getExceptionMessage(s, i));
            // After the group is reduced, it counts as a finished operand, so what follows is
            // multiplied or joined to it.
            case processingOperand:
              processOperand(typOperandu, buffer);
              processClosingBracket(operatorStack, ch);
              pozicia = afterOperand;
              break;
            case afterOperand:
              processClosingBracket(operatorStack, ch);
              break;
          }

          // When this reaches zero, the loop returns to text mode with pozicia afterOperand, so
          // "(1)(2)" at top level is joined by a concat rather than multiplied.
          openBrackets--;

        } else if (isDecimalPoint(ch)) {
          // ".5" reads as a number that starts with the point. A point after a variable raises
          // INVALID_VARIABLE.
          switch (pozicia) {
            case beforeOperand:
              buffer = ".";
              break;
            case processingOperand:
              if (typOperandu == variable) {
                throw new ExpressionFormatException(ExpressionFormatException.INVALID_VARIABLE, "\"" + buffer + ch + "\"");
              } else {
                buffer += ".";
              }
              break;
            case afterOperand:
              throw new ExpressionFormatException(ExpressionFormatException.INVALID_SEQUENCE_AFTER_OPERAND, getExceptionMessage(s, i));
          }

          // After a point, the operand is a number whatever came before, so the digits that follow
          // extend it.
          pozicia = processingOperand;
          typOperandu = doubleConstant;

        } else {
          throw new ExpressionFormatException(ExpressionFormatException.INVALID_CHARACTER,
              "\"" + ch + "\" [" + String.format("\\u%04x", (int) ch) + "]");
        }

      }
    }

    // An unclosed group, as in "(a", is rejected before the last operand is flushed.
    if (openBrackets > 0) {
      throw new ExpressionFormatException(ExpressionFormatException.INVALID_BRACKET_END, null);
    }

    // Ending on an operator, as in "a+", leaves pozicia at beforeOperand and raises INVALID_END.
    switch (pozicia) {
      case beforeOperand:
        throw new ExpressionFormatException(ExpressionFormatException.INVALID_END, null);
      case processingOperand:
        processOperand(typOperandu, buffer);
        break;
      case afterOperand:
        break;
    }

    // The remaining operators are emitted from the top down, completing the postfix list; every
    // pushed bracket was removed by its matching closing bracket, because openBrackets is zero
    // here.
    while (!operatorStack.isEmpty()) {
      processOldOperator(operatorStack);
    }
  }

  public boolean isFound() {
    return found;
  }

  public void setFound(boolean found) {
    this.found = found;
  }

  public String getCaption() {
    return caption;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public boolean isAddExtraZeros() {
    return addExtraZeros;
  }

  /**
   * Each call flips the flag; there is no way to set a specific value.
   */
  public void changeAddExtraZeros() {
    this.addExtraZeros = !this.addExtraZeros;
  }

  /**
   * Wraps buffer in the node class for its type and appends it to nodes. When a text constant or
   * comment would be the very first node, one leading newline is dropped, so "N49" starts with "N"
   * rather than "\nN", while a leading "?" keeps one of its two newlines.
   */
  private void processOperand(int type, String buffer) throws ExpressionFormatException {
    switch (type) {
      case stringConstant:
        if (nodes.isEmpty() && buffer.startsWith("\n")) {
          buffer = buffer.substring(1);
        }
        nodes.add(new NodeStringConstant(buffer));
        break;
      case doubleConstant:
        nodes.add(new NodeDoubleConstant(buffer));
        break;
      case variable:
        nodes.add(new NodeVariable(buffer, variables));
        break;
      case comment:
        if (nodes.isEmpty() && buffer.startsWith("\n")) {
          buffer = buffer.substring(1);
        }
        nodes.add(new NodeComment(buffer));
        break;
    }
  }

  /**
   * Pops operators until the matching opening bracket. Meeting a different kind of opening bracket
   * first, as in "(a]", raises INVALID_BRACKET_END. An empty stack raises UNKNOWN through
   * NoSuchElementException.
   */
  private void processClosingBracket(LinkedList<NodeOperator> operatorList, char closingBracket)
      throws ExpressionFormatException {
    char openingBracket = getOpeningBracket(closingBracket);
    try {
      while (!operatorList.getLast().isThisOpeningBracket(openingBracket)) {
        if (operatorList.getLast().isOpeningBracket()) {
          throw new ExpressionFormatException(ExpressionFormatException.INVALID_BRACKET_END, null);
        }
        processOldOperator(operatorList);
      }

      operatorList.removeLast();
      // In postfix order, the last node is the root of the group just closed, so that node
      // receives the bracket pair.
      nodes.get(nodes.size() - 1).setBrackets(openingBracket, closingBracket);

    } catch (NoSuchElementException e) {
      throw new ExpressionFormatException(ExpressionFormatException.UNKNOWN, null);
    }
  }

  /**
   * Also called with '*' for implicit multiplication inside brackets. NodeMulti(false) is used for
   * every explicit or implicit product, while NodeMulti(true) appears only after the -1 of a sign;
   * every character isOperator accepts has a case here.
   */
  private NodeOperator createOperator(char operatorChar) throws ExpressionFormatException {
    switch (operatorChar) {
      case plus:
        return new NodePlus();
      case minus:
        return new NodeMinus();
      case multi:
        return new NodeMulti(false);
      case div1:
      case div2:
        return new NodeDiv(operatorChar);
      case mod:
        return new NodeModulo();
      case equals:
        return new NodeEquals();
      case exp:
        return new NodeExp();
      default:
        throw new ExpressionFormatException(ExpressionFormatException.UNKNOWN, null);
    }
  }

  /**
   * Shunting-yard step: while the stack top reports isHigherOrEqualPriority against the new
   * operator, it is moved to nodes, and then the new operator is pushed.
   */
  private void processNewOperator(LinkedList<NodeOperator> operatorList, NodeOperator newOperator) {
    while (!operatorList.isEmpty() && operatorList.getLast().isHigherOrEqualPriority(newOperator)) {
      processOldOperator(operatorList);
    }
    operatorList.addLast(newOperator);
  }

  private void processOldOperator(LinkedList<NodeOperator> operatorList) {
    nodes.add(operatorList.removeLast());
  }

  /**
   * Callers check isClosingBracket first, so only ')', ']' and '}' arrive here.
   */
  private char getOpeningBracket(char closingBracket) throws ExpressionFormatException {
    switch (closingBracket) {
      case ')':
        return '(';
      case ']':
        return '[';
      case '}':
        return '{';
      default:
        throw new ExpressionFormatException(ExpressionFormatException.UNKNOWN, null);
    }
  }

  public static boolean isOperator(char x) {
    return (x == '+') || (x == '-') || (x == '*') || (x == '/') || (x == ':') || (x == '^')
        || (x == '%') || (x == '=');
  }

  public static boolean isOpeningBracket(char x) {
    return (x == '(') || (x == '[') || (x == '{');
  }

  public static boolean isClosingBracket(char x) {
    return (x == ')') || (x == ']') || (x == '}');
  }

  /**
   * Both '.' and ',' act as the decimal point, so "(1,5)" and "(1.5)" read alike.
   */
  public static boolean isDecimalPoint(char x) {
    return (x == '.') || (x == ',');
  }

  private static boolean isEndOfLine(char x) {
    return (x == '\n') || (x == '\r');
  }

  /**
   * Other Unicode spaces do not count as whitespace here; the constructor turns the no-break space
   * into ' ' beforehand.
   */
  private static boolean isWhiteCharacter(char x) {
    return (x == ' ') || (x == '\t') || (isEndOfLine(x));
  }

  /**
   * Only the uppercase letters count; a lowercase n starts a variable.
   */
  public static boolean isWENS(char c) {
    return isWE(c) || (c == 'N') || (c == 'S');
  }

  public static boolean isWE(char c) {
    return (c == 'W') || (c == 'E');
  }

  /**
   * Shows up to six characters before the error plus the error character itself: for s =
   * "abcdefgh+" and errorPosition 8, it returns "...cdefgh+" in quotes.
   */
  private String getExceptionMessage(String s, int errorPosition) {
    return "\"..."
        + s.substring(errorPosition > 5 ? errorPosition - 6 : 0, errorPosition + 1) + "\"";
  }

  /**
   * Replays the postfix list with a stack of strings: each operand pushes its HTML, and each
   * operator pops the right operand and then the left and pushes their combined HTML. For "1+2",
   * nodes are 1, 2, +, so + receives "1" and "2", and the single remaining entry is the result.
   */
  public String toHtml() {

    LinkedList<String> tempString = new LinkedList<>();

    for (Node n : nodes) {

      if (n instanceof NodeOperand) {
        tempString.addLast(((NodeOperand) n).toHtml());
      } else {

        String s2 = tempString.removeLast();
        String s1 = tempString.removeLast();

        tempString.addLast(((NodeOperator) n).toHtml(s1, s2));
      }
    }

    return tempString.getLast();
  }

  /**
   * Same stack walk as toHtml, but with DoubleString values from each node's evaluateToHtml;
   * DivisionByZeroException and ZeroToZeroException propagate from those node calls, and the final
   * value is turned into HTML by Node.convertToHtml.
   */
  public String evaluateToHtml() throws DivisionByZeroException, ZeroToZeroException {

    LinkedList<DoubleString> tempString = new LinkedList<>();

    for (Node n : nodes) {

      if (n instanceof NodeOperand) {

        tempString.addLast(((NodeOperand) n).evaluateToHtml());
      } else {

        DoubleString s2 = tempString.removeLast();
        DoubleString s1 = tempString.removeLast();

        tempString.addLast(((NodeOperator) n).evaluateToHtml(s1, s2));
      }
    }

    return Node.convertToHtml(tempString.getLast());
  }

  /**
   * Returns the live map, the same instance that was passed to every NodeVariable created while
   * parsing.
   */
  public Map<String, Double> getVariables() {
    return variables;
  }

  /**
   * Null when mapVarData is null or has no entry for key.
   */
  public String getVarNote(String key) {
    
    VarData varData = getVarData(key);
    return varData == null ? null : varData.getNote();
  }

  /**
   * Returns only the first stored photo path, or null when there is no entry or the list is null
   * or empty.
   */
  public String getVarPhotoPath(String key) {
    
    VarData varData = getVarData(key);
    if (varData == null) {
      return null;
    }
    
    List<String> photoPaths = varData.getPhotoPaths();
    return photoPaths == null || photoPaths.isEmpty() ? null : photoPaths.get(0);
  }
  
  private VarData getVarData(String key) {
    return mapVarData == null ? null : mapVarData.get(key);
  }
  
  /**
   * Creates mapVarData and the entry for key when missing, so the setters below never work on
   * null.
   */
  private VarData prepareVarData(String key) {
    
    if (mapVarData == null) {
      mapVarData = new HashMap<>();
    }
    
    VarData varData = mapVarData.get(key);
    if (varData == null) {
      varData = new VarData();
      mapVarData.put(key, varData);
    }  
    
    return varData;    
  }

  /**
   * Drops the photo paths of every entry but keeps the entries and their notes.
   */
  public void clearPhotoPaths() {
    if (mapVarData != null) {
      for (VarData varData : mapVarData.values()) {
        varData.setPhotoPaths(null);
      }
    }
  }
  
  public void setVarNote(String key, String varNote) {
    prepareVarData(key).setNote(varNote);
  }

  /**
   * Stores the path through VarData.setPhotoPath; getVarPhotoPath later reads the first element of
   * getPhotoPaths.
   */
  public void setVarPhoto(String key, String varPhotoPath) {
    prepareVarData(key).setPhotoPath(varPhotoPath);
  }

  public Map<String, VarData> getMapVarData() {
    return mapVarData;
  }

  /**
   * Accepts null; getVarData, prepareVarData and clearPhotoPaths all handle it.
   */
  public void setMapVarData(Map<String, VarData> mapVarData) {
    this.mapVarData = mapVarData;
  }

  /**
   * Replaces every NodeVariable in nodes with the result of its transform and flips
   * oneLetterVariables. Each time the flag turns back to false, variables keeps only the keys
   * equal to the name of some NodeVariable now in nodes.
   */
  public void transformVariables() {

    int i = 0;
    while (i < nodes.size()) {
      Node n = nodes.get(i);
      if (n instanceof NodeVariable) {
        NodeVariable nv = ((NodeVariable) n).transform();

        // Replacing by index keeps each node at its postfix position.
        nodes.set(i, nv);
      }
      i++;
    }

    oneLetterVariables = !oneLetterVariables;

    if (!oneLetterVariables) {

      Set<String> digitKeys = new HashSet<>(variables.size());

      for (Node n : nodes) {
        if (n instanceof NodeVariable) {
          digitKeys.add(((NodeVariable) n).getName());
        }
      }

      // retainAll on the key set view removes the dropped entries from variables itself.
      variables.keySet().retainAll(digitKeys);
    }
  }

  /**
   * Recreates the set when it was set to null, so the result is never null.
   */
  public Set<String> getVisitedCoordinates() {
    if (visitedCoordinates == null) {
      visitedCoordinates = new HashSet<>();
    }
    return visitedCoordinates;
  }

  public void setVisitedCoordinates(Set<String> visitedCoordinates) {
    this.visitedCoordinates = visitedCoordinates;
  }

  public boolean isOneLetterVariables() {
    return oneLetterVariables;
  }

}
