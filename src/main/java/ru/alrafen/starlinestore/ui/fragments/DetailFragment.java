/*
 * Gives every screen fragment an empty updateViews hook and a retry dialog guarded by a flag.
 * showRepeatDialog is meant for after a failed load. Retry restarts the fragment's lifecycle, and
 * any dismissal clears the flag so a later failure can ask again.
 */
package ru.alrafen.starlinestore.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.actionbarsherlock.app.SherlockFragment;

import ru.alrafen.in.ui.fragments.UpdatedBaseFragment;
import ru.alrafen.starlinestore.R;

/**
 * Base of every screen fragment. It makes no assumption about its host activity.
 */
public class DetailFragment extends SherlockFragment implements UpdatedBaseFragment {

    /**
     * True while a repeat dialog is showing, so a second failure does not open another one.
     */
    protected boolean needShowRepeat = false;

    /**
     * Android recreates fragments through a public no-argument constructor, so subclasses need one
     * as well.
     */
    public DetailFragment() {
    }

    /**
     * Redraws the views from the data the fragment holds; nothing here.
     */
    @Override
    public void updateViews() {
    }

    /**
     * Offers to load again after a failed request. Retry detaches and attaches the fragment, so
     * its onStart starts the requests again. Nothing is shown while the fragment is detached.
     */
    public void showRepeatDialog() {
        // With no activity there is nothing to attach a dialog to, and a dialog on a finishing
        // activity would outlive its window.
        if (needShowRepeat || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        needShowRepeat = true;
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.repeat_load_question)
                .setPositiveButton(R.string.repeat, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the fragment has been removed while the dialog stayed open, the
                        // transaction is skipped.
                        if (isAdded()) {
                            getFragmentManager().beginTransaction().detach(DetailFragment.this)
                                    .attach(DetailFragment.this).commitAllowingStateLoss();
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal follows either button, back or a touch outside, so the flag is always
                // cleared once the dialog closes.
                needShowRepeat = false;
            }
        });
        dialog.show();
    }
}
