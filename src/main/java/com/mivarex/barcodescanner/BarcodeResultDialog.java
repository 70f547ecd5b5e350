/*
 * Shows a decoded code in an AlertDialog whose layout and buttons depend on Utill.applicationmode.
 * In "storedata" mode, typed price and name fields are saved as a DataBean through Utill. In
 * "normal" mode the dialog offers OK and a web search. In any other mode, SAVE adds the code to
 * the billing list when the mode is "billing" and writes it to a file. Every button path calls
 * cameraPreview.resumeBarcodeScanning except a web search that opens a page; in that case
 * BarcodeReader's onResume resumes scanning once no dialog under TAG remains.
 */
package com.mivarex.barcodescanner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class BarcodeResultDialog extends DialogFragment {

    private static final String ARG_RESULT = "result";
    /** The fragment tag it is shown under, which BarcodeReader looks up on resume. */
    static final String TAG = "BarcodeResultDialog";
    private String codeResult;
    private View dialogView;
    private CameraPreview cameraPreview;
    /**
     * Static, so it outlives the dialog instance; it is assigned only in the billing branch.
     */
    static TextView totalView;

    /**
     * Builds a dialog for one decoded string, which goes into the argument bundle under
     * ARG_RESULT.
     */
    public static BarcodeResultDialog newInstance(String result, CameraPreview preview) {
        BarcodeResultDialog fragment = new BarcodeResultDialog();
        Bundle args = new Bundle();
        args.putString(ARG_RESULT, result);
        fragment.setArguments(args);
        // cameraPreview is a plain field, not an argument, so it is null if the system recreates
        // the fragment; onCreateDialog then takes the host screen's preview.
        fragment.cameraPreview = preview;
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without arguments, the dialog shows and saves the text "Error" in place of a code.
        if (getArguments() == null) {
            codeResult = "Error";
        } else {
            codeResult = getArguments().getString(ARG_RESULT);
        }

        if (cameraPreview == null) {
            // This fallback requires the host to be a BarcodeReader; any other host would fail the
            // cast with ClassCastException.
            cameraPreview = ((BarcodeReader) requireActivity()).mPreview;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();

        if(Utill.applicationmode.equals("storedata")) {

            dialogView = inflater.inflate(R.layout.store_result_dialog, null);

            ((TextView) dialogView.findViewById(R.id.txt_dia)).setText(codeResult);
            builder.setView(dialogView);

            EditText et_price = dialogView.findViewById(R.id.et_price);
            EditText et_name = dialogView.findViewById(R.id.et_itemname);

            builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both fields are read as text when SAVE is pressed and passed unparsed to
                    // DataBean.
                    String price = et_price.getText().toString();String name = et_name.getText().toString();

                    DataBean b = new DataBean(codeResult,price,name);
                    // The item is stored under its scanned code as the key.
                    Utill.saveSharedPrefItemData(requireActivity(), codeResult, b);

                    cameraPreview.resumeBarcodeScanning();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cameraPreview.resumeBarcodeScanning();
                    dialog.dismiss();
                }
            });

        }
        else
            { dialogView = inflater.inflate(R.layout.result_dialog, null);

            ((TextView) dialogView.findViewById(R.id.txt_dia)).setText(codeResult);

            builder.setView(dialogView);

            // The billing panel is looked up in the host layout; normal mode hides it, and billing
            // mode shows it when SAVE is pressed.
            View billView = requireActivity().findViewById(R.id.rlbilling);

            if(Utill.applicationmode.equals("normal")) {billView.setVisibility(View.GONE);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraPreview.resumeBarcodeScanning();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("WEB  SEARCH", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String url = codeResult;
                                    if (!codeResult.startsWith("http://") && !codeResult.startsWith("https://")) {
                                        if (codeResult.startsWith("www.")) {
                                            url = "http://" + codeResult;
                                        } else {
                                            url = "http://www.google.com/search?q=" + Uri.encode(codeResult);
                                        }
                                    }
                                    // Opening a link fails with an error when no app can handle
                                    // it; the catch shows a toast and scanning goes on.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    requireActivity().startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(requireActivity(), " Check InterNet connection/webbrowser", Toast.LENGTH_SHORT).show();
                                    cameraPreview.resumeBarcodeScanning();
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                //when app is in billing mode
                totalView = requireActivity().findViewById(R.id.txtTotalView);

                View buttonlayout = requireActivity().findViewById(R.id.billingButtonLayout);
                builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The mode is read again at click time. Only "billing" adds the code to
                        // the list and shows the bill and its buttons; every other mode hides the
                        // bill.
                        if(Utill.applicationmode.equals("billing"))
                        {billView.setVisibility(View.VISIBLE);

                            new CameraPreviewUtil().addToBillingList(requireActivity(),codeResult);

                            buttonlayout.setVisibility(View.VISIBLE);
                        } else if(Utill.applicationmode.equals("storedata"))
                        { billView.setVisibility(View.GONE); }
                        else
                        { billView.setVisibility(View.GONE);}

                        // The code is written to a file in every mode that reaches this button,
                        // after any billing update.
                        new CameraPreviewUtil().saveDataToFile(requireActivity(),codeResult);

                        cameraPreview.resumeBarcodeScanning();

                    }
                });

                builder.setNegativeButton("WEB  SEARCH", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String url = codeResult;
                            // Uses the same URL rules as the normal-mode web search.
                            if (!codeResult.startsWith("http://") && !codeResult.startsWith("https://")) {
                                if (codeResult.startsWith("www.")) {
                                    url = "http://" + codeResult;
                                } else {
                                    url = "http://www.google.com/search?q=" + Uri.encode(codeResult);
                                }
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            requireActivity().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(requireActivity(), " Check InterNet connection/webbrowser", Toast.LENGTH_SHORT).show();
                            cameraPreview.resumeBarcodeScanning();
                            e.printStackTrace();
                        }
                    }
                });

                // Only this branch has a separate Cancel, because its negative slot holds the web
                // search.
                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cameraPreview.resumeBarcodeScanning();
                        dialog.dismiss();
                    }
                });
            }



        }

        return builder.create();
    }
}
