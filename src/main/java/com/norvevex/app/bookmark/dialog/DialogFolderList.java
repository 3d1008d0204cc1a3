/*
 * Shows every folder from the folder table in a list, with a toggleable form for adding a new one.
 * The folder list is read once when the dialog is built and is shared by the add handler and the
 * item-click handler, so a newly inserted folder is appended, rotated to the top and shown with a
 * fresh adapter over the same list. Picking a row sends that folder, the TblWebsites given at
 * creation and a created-folder flag to the target fragment if one is set, otherwise to the host
 * activity, and then closes the dialog.
 */
package com.norvevex.app.bookmark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvevex.app.bookmark.R;
import com.norvevex.app.bookmark.adapter.AdapterDrawerMenu;
import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblWebsites;

import java.util.ArrayList;
import java.util.Collections;

public class DialogFolderList extends DialogFragment {

    private TblWebsites obj;
    /**
     * Set once a folder is inserted and never cleared, so a later pick of an older folder still
     * reports that one was created.
     */
    private boolean newFold;

    public static DialogFolderList newInstance() {

        // With no bookmark to carry, a blank TblWebsites is passed through to the callback
        // unchanged.
        return newInstance(new TblWebsites());
    }

    public static DialogFolderList newInstance(TblWebsites obj) {

        DialogFolderList f = new DialogFolderList();
        Bundle args = new Bundle();
        args.putSerializable("obj", obj);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            obj = (TblWebsites) bundle.getSerializable("obj");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = getActivity();
        ctx.setTheme(android.R.style.Theme_Holo_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        DBFolder db = new DBFolder(getActivity());
        db.open();
        final ArrayList<TblFolder> ls = (ArrayList<TblFolder>) db.getAllFolder();
        db.close();
        View v = getActivity().getLayoutInflater().inflate(R.layout.tpl_folder_list_hld, null);
        final ListView lv = (ListView) v.findViewById(R.id.lv_fld_lst_folder);
        lv.setAdapter(new AdapterDrawerMenu(getActivity(), ls));

        final RelativeLayout rl_fld_lst_hld_from = (RelativeLayout) v.findViewById(R.id.rl_fld_lst_hld_from);
        ImageButton btnShow = (ImageButton) v.findViewById(R.id.btn_fld_lst_add_form);
        final EditText eFolder = (EditText) v.findViewById(R.id.etxt_fld_lst_txt);

        btnShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button toggles the add form; opening it clears any text left from before.
                if (rl_fld_lst_hld_from.isShown()) {
                    rl_fld_lst_hld_from.setVisibility(View.GONE);
                } else {
                    rl_fld_lst_hld_from.setVisibility(View.VISIBLE);
                    eFolder.setText("");
                }
            }
        });

        Button add = (Button) v.findViewById(R.id.btn_fld_lst_addnew);
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String folderName = eFolder.getText().toString();
                // Names need at least two characters: "a" shows "Enter Folder Name", while "ab"
                // goes on to the duplicate check.
                if (folderName.length() > 1) {
                    TblFolder newfol = new TblFolder(folderName);
                    DBFolder db = new DBFolder(getActivity());
                    db.open();
                    // A result of -1 from isExistFolder means no folder with this name exists yet;
                    // any other result shows the duplicate message and inserts nothing.
                    if (db.isExistFolder(folderName) == -1) {
                        // The row id returned by the insert becomes the folder's id, narrowed from
                        // long to int, so the callback can hand back a usable id.
                        newfol.id = (int) db.insert(newfol);
                        ls.add(newfol);
                        // Rotating after appending puts the new folder first and keeps the rest in
                        // order: [A,B] plus C gives [C,A,B], and then adding D gives [D,C,A,B].
                        Collections.rotate(ls, 1);
                        rl_fld_lst_hld_from.setVisibility(View.GONE);
                        // A new adapter is set over the rotated list so that row positions line up
                        // with ls.get(position) in the click handler.
                        lv.setAdapter(new AdapterDrawerMenu(getActivity(), ls));
                        newFold = true;
                    } else {
                        Toast.makeText(getActivity(), "Folder Already Exist", Toast.LENGTH_SHORT).show();
                    }
                    db.close();
                } else {
                    Toast.makeText(getActivity(), "Enter Folder Name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The target fragment takes priority, which is how DialogAddBookmark receives the
                // pick; without one the activity must implement iFolderList or the cast fails.
                if (getTargetFragment() != null)
                    ((iFolderList) getTargetFragment()).onFolderSelect(ls.get(position), obj, newFold);
                else
                    ((iFolderList) getActivity()).onFolderSelect(ls.get(position), obj, newFold);
                dismiss();
            }
        });
        builder.setView(v);
        builder.setNegativeButton("Cancel", null);
        return builder.show();
    }

    public interface iFolderList {
        void onFolderSelect(TblFolder folder, TblWebsites obj, boolean isNewFolder);
    }
}
