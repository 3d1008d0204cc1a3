package com.norvevex.app.bookmark.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvevex.app.bookmark.R;

/**
 * Feedback form: a text box and Send. Send hands the text to the host activity's fReport, which
 * refuses an empty one itself, and closes the dialog.
 */
public class DialogReport extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.tpl_dialog_report, null);
        final EditText report = (EditText) v.findViewById(R.id.id_et_report);
        Button send = (Button) v.findViewById(R.id.id_btn_report_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((iReport) getActivity()).fReport(report.getText().toString().trim());
                dismiss();
            }
        });
        builder.setTitle("Feedback");
        builder.setView(v);
        return builder.create();
    }

    public interface iReport {
        void fReport(String report);
    }
}
