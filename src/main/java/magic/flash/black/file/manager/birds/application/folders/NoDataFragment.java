/*
 * Gives a fragment a bare, centred TextView with the no-media message as its whole view. Nothing
 * is inflated or kept, so each onCreateView call builds a new one.
 */
package magic.flash.black.file.manager.birds.application.folders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import magic.flash.black.file.manager.birds.R;

/**
 * The empty page of a Documents tab.
 */
public class NoDataFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.no_media_file_available);
		return text;
	}
}
