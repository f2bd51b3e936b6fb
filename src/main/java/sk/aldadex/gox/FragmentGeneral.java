/*
 * Base fragment that turns an ExpressionFormatException into a message for the user. The
 * exception's code selects a string resource, TOO_LONG fills in Expression.MAX_LENGTH, and any
 * code not listed falls back to a generic message. The result is shown as a long negative ToastGox
 * together with the exception's optional string.
 */
package sk.aldadex.gox;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import sk.aldadex.gox.expressionlist.Expression;
import sk.aldadex.gox.expressionlist.ExpressionFormatException;

public abstract class FragmentGeneral extends Fragment {
	
	protected void catchExpressionFormatException(ExpressionFormatException efe) {
		String message;
		// getString throws if the fragment is not attached, so call this only while it is
		// attached.
		switch (efe.getCode()) {
		case ExpressionFormatException.INVALID_NUMBER: message=getString(R.string.toast_invalid_number); break;
		case ExpressionFormatException.INVALID_SEQUENCE_AFTER_OPERAND: message=getString(R.string.toast_invalid_sequence); break;
		case ExpressionFormatException.INVALID_OPERATOR_OCCURENCE: message=getString(R.string.toast_invalid_operator); break;
		case ExpressionFormatException.INVALID_BRACKET: message=getString(R.string.toast_invalid_bracket); break;
		case ExpressionFormatException.INVALID_BRACKET_END: message=getString(R.string.toast_invalid_bracket_end); break;
		case ExpressionFormatException.INVALID_VARIABLE: message=getString(R.string.toast_invalid_variable); break;
		case ExpressionFormatException.INVALID_CHARACTER: message=getString(R.string.toast_invalid_character); break;
		case ExpressionFormatException.EMPTY_EXPRESSION: message=getString(R.string.toast_invalid_empty); break;
		case ExpressionFormatException.INVALID_END: message=getString(R.string.toast_invalid_end); break;
		// The maximum length is passed as a format argument so that the message states the limit.
		case ExpressionFormatException.TOO_LONG: message=getString(R.string.toast_invalid_too_long,Expression.MAX_LENGTH); break;
		// A code not matched above still produces a toast, using the generic text.
		default : message=getString(R.string.toast_invalid_unknown); break;
		}
		new ToastGox(getActivity(), Toast.LENGTH_LONG, ToastGox.NEGATIVE, message,efe.getOptionalString()).show();
	}

}
