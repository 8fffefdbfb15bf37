/*
 * Extends ListPreference so the chooser dialog gains a custom button, which opens a second dialog
 * for typing a search-engine domain. The editor is prefilled from the stored "engine_custom"
 * value. On OK, the trimmed input must be non-empty and pass AppUtil.isValidDomain. Only then is
 * "search_engine" set to "7" and the domain stored under "engine_custom". The keyboard is forced
 * up once the editor shows, and both buttons hide it again.
 */
package videodownload.player.free.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import videodownload.player.free.R;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.ToastUtil;

/**
 * Custom ListPreference for Search Engine
 */

public class SearchEngineListPreference extends ListPreference {


    public SearchEngineListPreference(Context context) {
        super(context);
    }

    public SearchEngineListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The list items are built by super first; the positive button is added on top of that
        // builder.
        super.onPrepareDialogBuilder(builder);
        builder.setPositiveButton(R.string.dialog_button_custom,
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list dialog's button closes that dialog, and the editor opens in a
                        // new one.
                        showCustomEngineDialog();
                    }
                });
    }

    private void showCustomEngineDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getContext());
        // Create EditText
        View alertDialogView = View.inflate(getContext(), R.layout.dialog_edit, null);
        // The field comes from the inflated dialog_edit layout, which must contain an EditText
        // with id dialog_edit.
        final EditText editText = alertDialogView.findViewById(R.id.dialog_edit);
        editText.setHint(R.string.dialog_se_hint);
        // Pre-fills from the "engine_custom" value, or empty if none is stored.
        String search_engine = prefs.getString("engine_custom", "");
        editText.setText(search_engine);
        editText.setSelection(search_engine.length());// cursor to end
        alertDialog.setView(alertDialogView);

        alertDialog.setTitle(R.string.menu_edit);
        alertDialog.setPositiveButton(R.string.app_ok,
                new DialogInterface.OnClickListener() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed first, so input of only spaces counts as empty.
                        String input = editText.getText().toString().trim();
                        // Both failed checks show a toast and return before any preference is
                        // written.
                        if (input.isEmpty()) {
                            ToastUtil.showResourceToast(getContext(), R.string.toast_input_empty);
                            return;
                        }
                        if (!AppUtil.isValidDomain(input)) {
                            ToastUtil.showResourceToast(getContext(), R.string.toast_invalid_domain);
                            return;
                        }
                        // save new engine domain
                        prefs.edit().putString("search_engine", "7").commit();
                        // Written after the "search_engine" value. commit writes synchronously, so
                        // both values are on disk before the dialog is cancelled.
                        prefs.edit().putString("engine_custom", input).commit();
                        hideKeyboard(editText);
                        dialog.cancel();
                        return;
                    }
                });

        // Cancel writes nothing and keeps any earlier "engine_custom" value.
        alertDialog.setNegativeButton(R.string.app_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        hideKeyboard(editText);
                    }
                });
        final android.support.v7.app.AlertDialog ad = alertDialog.create();
        ad.show();

        // Called after show so the field belongs to a visible window when focus and the keyboard
        // are requested.
        showKeyboard(editText);
    }

    private void hideKeyboard(final View view) {
        // Clearing focus first lets the window token still identify the field's window for the
        // hide request.
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showKeyboard(final View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        assert imm != null;
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both
        // buttons call hideKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
