package sk.aldadex.gox;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import sk.aldadex.gox.expressionlist.ExpressionFormatException;

public abstract class FragmentGeneral extends Fragment {
	
	protected void catchExpressionFormatException(ExpressionFormatException efe) {
		String message;
		switch (efe.getCode()) {
		// Maps ExpressionFormatException codes to user messages. Any code not listed falls back to
		// the unknown-error text.
		case 0  : message=getString(R.string.toast_invalid_number); break;
		case 1  : message=getString(R.string.toast_invalid_sequence); break;
		case 2  : message=getString(R.string.toast_invalid_operator); break;
		case 3  : message=getString(R.string.toast_invalid_bracket); break;
		case 4  : message=getString(R.string.toast_invalid_bracket_end); break;
		case 5  : message=getString(R.string.toast_invalid_variable); break;
		case 6  : message=getString(R.string.toast_invalid_character); break;
		case 7  : message=getString(R.string.toast_invalid_empty); break;
		case 8  : message=getString(R.string.toast_invalid_end); break;
		case 10 : message=getString(R.string.toast_invalid_too_long,1500); break;
		default : message=getString(R.string.toast_invalid_unknown); break;
		}
		// The exception's optional string is passed to the toast along with the message.
		new ToastGox(getActivity(), Toast.LENGTH_LONG, -1, message,efe.getOptionalString()).show();
	}

}
