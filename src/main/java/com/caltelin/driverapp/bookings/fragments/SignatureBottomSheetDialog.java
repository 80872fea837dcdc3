/*
 * Shows a signature pad in a bottom sheet and turns a finished signature into PNG bytes. Save is
 * refused with a banner until the pad reports a signature, and clear empties the pad. The bytes go
 * to the callback when there is one, otherwise to BookingDetailsActivity when from is
 * "bookingDetails". The sheet is dismissed after any successful save.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.common.utils.SignatureView;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;

/**
 * Captures the passenger's signature and hands it as PNG bytes to the callback, or, opened from
 * booking details ("bookingDetails" with no callback), to BookingDetailsActivity.uploadSignature;
 * both upload it through updatePassengerSignature.
 */
public class SignatureBottomSheetDialog extends BottomSheetDialogFragment {

    String from;
    SignatureView.FragmentCallback callback;

    /**
     * Both values are kept only in fields, not in arguments; callback may be null when from
     * selects the activity route.
     */
    public SignatureBottomSheetDialog(String from, SignatureView.FragmentCallback callback) {
        this.from = from;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_signature_pad, container, false);
        SignatureView signatureView = view.findViewById(R.id.signature_pad);
        view.findViewById(R.id.btn_signature_clear).setOnClickListener(v -> signatureView.clearSignature());
        view.findViewById(R.id.btn_signature_save).setOnClickListener(v -> {
            if (!signatureView.isSigned()) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.signature_required));
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            signatureView.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] image = stream.toByteArray();
            // The callback takes priority over from; with no callback and any other from value,
            // the bytes go nowhere but the sheet still closes.
            if (callback != null) {
                callback.uploadSignature(image);
            } else if ("bookingDetails".equals(from)) {
                ((BookingDetailsActivity) getActivity()).uploadSignature(image);
            }
            dismiss();
        });
        return view;
    }
}
