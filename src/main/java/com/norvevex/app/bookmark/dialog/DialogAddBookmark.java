/*
 * Shows a form for one bookmark's title, URL and folder, used in three modes chosen by the
 * fragment tag: "new", "share" and "edit". The factory methods pack the starting bookmark and
 * folder into arguments, onCreate unpacks them into fields, and onCreateDialog builds the form
 * from those fields. Tapping the folder row opens DialogFolderList with this fragment as target,
 * which calls back onFolderSelect to change the chosen folder. On a valid Save the result goes to
 * the host activity through iDialogAdd, as a new TblWebsites for new and share, or as the changed
 * TblUserApp for edit.
 */
package com.norvevex.app.bookmark.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevex.app.bookmark.R;
import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;
import com.norvevex.app.bookmark.table.TblWebsites;

public class DialogAddBookmark extends DialogFragment implements DialogFolderList.iFolderList {

    private String fName;
    /**
     * Id of the folder the bookmark will be saved into; 0 is the "All Bookmarks" root, which also
     * selects the launcher icon instead of the folder icon.
     */
    private int fId;
    private TblUserApp app;
    private ImageView imgLft;
    private TextView tvFldName;
    /**
     * Sent back with the result so the host learns whether the folder picker created a folder
     * while this dialog was open.
     */
    private boolean isFolderCreated;

    public static DialogAddBookmark newInstance(TblUserApp app) {

        return newInstance(app, "All Bookmarks", 0);
    }

    public static DialogAddBookmark newInstance(String fName, int fId) {

        // A blank TblUserApp is the starting record for a new bookmark placed in the given folder.
        return newInstance(new TblUserApp(), fName, fId);
    }

    public static DialogAddBookmark newInstance(TblUserApp app, String fName, int fId) {

        DialogAddBookmark f = new DialogAddBookmark();
        Bundle args = new Bundle();
        args.putString("fName", fName);
        args.putSerializable("userApp", app);
        args.putSerializable("fId", fId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            app = (TblUserApp) bundle.getSerializable("userApp");
            // The id was stored with putSerializable as a boxed Integer, which getInt reads back;
            // a missing key gives 0, the root folder.
            fId = bundle.getInt("fId");
            fName = bundle.getString("fName");
        }
        isFolderCreated = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checking here makes a host without the interface fail as soon as the dialog is attached,
        // rather than later at the cast on Save.
        if (!(activity instanceof iDialogAdd)) {
            throw new ClassCastException(activity.toString() + " must implement iDialogAdd");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        getActivity().setTheme(android.R.style.Theme_Holo_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.tpl_dialog_add, null);
        final EditText etitle = (EditText) v.findViewById(R.id.id_et_app_title);
        etitle.setText(app.getTitle());
        final EditText eurl = (EditText) v.findViewById(R.id.id_et_app_url);
        eurl.setText(app.getMobileLink());
        LinearLayout lv = (LinearLayout) v.findViewById(R.id.ll_menu_block_hld);
        imgLft = (ImageView) v.findViewById(R.id.img_folder_lft);
        ImageView imgRgt = (ImageView) v.findViewById(R.id.img_folder_add);
        imgRgt.setVisibility(View.VISIBLE);
        imgRgt.setImageResource(R.drawable.ic_spiner_selector);
        tvFldName = (TextView) v.findViewById(R.id.txt_drawer_title);
        // In edit mode the folder comes from the record itself, so the fId and fName taken from
        // the arguments are replaced and the name is looked up in the folder table.
        if (getTag().equals("edit")) {
            fId = app.getwId();
            DBFolder db = new DBFolder(getActivity());
            db.open();
            tvFldName.setText(db.getFolderName(fId));
            db.close();
        } else {
            tvFldName.setText(fName);
        }

        if (fId == 0)
            imgLft.setImageResource(R.drawable.ic_launcher);
        else
            imgLft.setImageResource(R.drawable.ic_filechooser_folder);

        lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderDialog();
            }
        });

        builder.setTitle(getTag().equals("edit") ? "Edit Bookmark" : "New Bookmark");
        // Save gets no listener here because a builder listener would always close the dialog; the
        // real handler is attached in onShow so that failed checks keep the dialog open.
        builder.setView(v)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling a share also finishes the host activity.
                        if (getTag().equals("share")) {
                            getActivity().finish();
                        }

                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The button can only be fetched once the dialog is shown, which is why its
                // listener is replaced at this point.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String title = etitle.getText().toString();
                        String url = eurl.getText().toString();
                        // Checks run in order and stop at the first failure: title "a" gets the
                        // two-letter message, title "ab" with an empty URL gets "Enter Bookmark
                        // Url", and only a URL matching Patterns.WEB_URL reaches the save branch.
                        if (title.equals("")) {
                            Toast.makeText(getActivity(), "Enter Bookmark Title", Toast.LENGTH_SHORT).show();
                        } else if (title.length() < 2) {
                            Toast.makeText(getActivity(), "Title should be min 2 letter", Toast.LENGTH_SHORT).show();
                        } else if (url.equals("")) {
                            Toast.makeText(getActivity(), "Enter Bookmark Url", Toast.LENGTH_SHORT).show();
                        } else if (!Patterns.WEB_URL.matcher(url).matches()) {
                            Toast.makeText(getActivity(), "Please enter valid Url", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            String tag = getTag();
                            // New and share both hand over a fresh TblWebsites built from the
                            // chosen folder, title and URL; edit instead writes the values into
                            // the record the dialog was opened with.
                            if (tag.equals("share")) {
                                ((iDialogAdd) getActivity()).onAddNewBookmark(new TblWebsites(fId, title, url, 0, 0), isFolderCreated);
                            } else if (tag.equals("new")) {
                                ((iDialogAdd) getActivity()).onAddNewBookmark(new TblWebsites(fId, title, url, 0, 0), isFolderCreated);
                            } else if (tag.equals("edit")) {
                                app.setTitle(title);
                                app.setMobileLink(url);
                                app.setwId(fId);
                                ((iDialogAdd) getActivity()).onUpdateBookmark(app, isFolderCreated);
                            }
                        }
                    }
                });
            }
        });
        etitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        return dialog;
    }

    void showFolderDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFolderList d = DialogFolderList.newInstance();
        // Setting this fragment as target makes DialogFolderList call onFolderSelect here rather
        // than on the activity.
        d.setTargetFragment(DialogAddBookmark.this, 1);
        d.show(fm, "type-websites");
    }

    @Override
    public void onFolderSelect(TblFolder folder, TblWebsites obj, boolean isNewFolder) {
        // Replaces whatever folder was set before, including the one taken from the record in edit
        // mode, so Save uses the picked folder.
        fId = folder.id;
        tvFldName.setText(folder.title);
        // True if a folder was created at any point while this dialog was open, even if another
        // folder was picked.
        isFolderCreated = isFolderCreated || isNewFolder;
        if (fId == 0)
            imgLft.setImageResource(R.drawable.ic_launcher);
        else
            imgLft.setImageResource(R.drawable.ic_filechooser_folder);
    }

    /**
     * Callbacks the host activity must implement, enforced in onAttach.
     */
    public interface iDialogAdd {
        void onAddNewBookmark(TblWebsites obj, boolean isFolderCreated);

        void onUpdateBookmark(TblUserApp app, boolean isFolderCreated);
    }

}
