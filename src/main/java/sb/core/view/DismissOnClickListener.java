/*
 * Dialog button listener that dismisses the dialog whichever button is pressed, holding the
 * fragment it was created for.
 */
package sb.core.view;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
		final BaseFragment baseFragment;

		DismissOnClickListener(BaseFragment baseFragment) {
			this.baseFragment = baseFragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
