/*
 * Shows one custom-layout toast at a time, centered on screen. showToast cancels the toast kept in
 * the static field before creating and showing a new one. CustomToast builds its view when shown.
 * The text comes from the resource id, or from the message string when the id is -1.
 */
package info.syviren.whitenoise;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Clase para simplificar el uso de Toast.
 */
public class Toaster {

    /**
     * The most recent toast, kept only so the next showToast call can cancel it.
     */
    private static CustomToast currentToast;

    public static void showToast(int resId, Context context) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = new CustomToast(context, resId);
        currentToast.setGravity(Gravity.CENTER, 0, 0);
        currentToast.show();
    }

    // Esta versión del Toast usa un diseño propio; solo se muestra un Toast a la vez
    private static class CustomToast extends Toast {
        /**
         * -1 marks that no resource id was given, in which case show() uses message.
         */
        private int messageResId = -1;
        private String message;
        private LayoutInflater inflater;

        private CustomToast(Context context, int messageResId) {
            super(context);
            this.messageResId = messageResId;
            this.setDuration(Toast.LENGTH_SHORT);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void show() {
            // The view is inflated and set inside show(), so setView always happens before
            // super.show().
            View mensaje = inflater.inflate(R.layout.toast, null, false);
            TextView tvMessage = (TextView) mensaje.findViewById(R.id.tvMensaje);
            if (messageResId == -1) {
                tvMessage.setText(message);
            } else {
                tvMessage.setText(messageResId);
            }
            this.setView(mensaje);
            super.show();
        }
    }
}
