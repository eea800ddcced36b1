/*
 * Shows a save dialog with a single text field, filled with the current name or left empty.
 * Pressing Ok reads the field and checks the name. An invalid name only shows a toast; a valid one
 * goes to the caller's NameCallback. Cancel cancels the dialog. Failures while building the dialog
 * or handling a click are swallowed, so the caller gets either the callback or nothing.
 */
package com.velmevel.soundgenerator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Dialogs
 */
public abstract class SaveDialogs
{
    /**
     * Interface used to return a chosen name
     */
    public interface NameCallback
    {
        /**
         * Receives only names that passed the Ok listener's checks.
         */
        void onNameSaved(String name);
    }

    /**
     * Class used to handle dialog events.
     */
    protected static class OkClickListener implements DialogInterface.OnClickListener
    {
        /**
         * The constructor sets these fields once; view is the inflated dialog content that holds
         * the name field.
         */
        NameCallback callback = null;
        Context context = null;
        View view = null;

        public OkClickListener(NameCallback callback, View contentView, Context context)
        {
            this.callback = callback;
            this.context = context;
            this.view = contentView;
        }

        /**
         * Accepts names of 1 to 21 characters that contain none of * ? . ( ), newline or tab. For
         * example, "bass.wav" fails on the dot and a 22-character name fails on length. Null
         * returns false at once.
         */
        private boolean isValidName(String newName)
        {
            boolean valid = true;

            if (null == newName)
            {
                return false;
            }

            try
            {
                int length = newName.length();
                if (length <= 0)
                 {
                    valid = false;
                }
                else if (length >= 22)
                {
                    valid = false;
                }
                else if (newName.indexOf('*') >= 0)
                {
                    valid = false;
                }
                else if (newName.indexOf('?') >= 0)
                {
                    valid = false;
                }
                else if (newName.indexOf('.') >= 0)
                {
                    valid = false;
                }
                else if (newName.indexOf('\n') >= 0)
                {
                    valid = false;
                }
                else if (newName.indexOf('\t') >= 0)
                {
                    valid = false;
                }
                else if (newName.indexOf('(') >= 0)
                {
                    valid = false;
                }
                else if (newName.indexOf(')') >= 0)
                {
                    valid = false;
                }
            }
            catch (NumberFormatException ex)
            {
                /* Ignore */
            }

            return valid;
        }

        public void onClick(DialogInterface dialog, int id)
        {
            try
            {
                // With no content view nothing happens and the callback is not called.
                if (null != view)
                {
                    EditText nameInput = view.findViewById(ResourceIds.nameInput);
                    String name = nameInput.getText().toString();
                    // An invalid name only shows a toast; the callback is skipped, so nothing is
                    // saved.
                    if (false == isValidName(name))
                    {
                        Toast.makeText(context, 
                                "Invalid name or empty name. Avaid symbols * ? ( ) . ",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Any Throwable from reading the field or from the callback itself is
                    // swallowed by the catch below.
                    callback.onNameSaved(name);
                }
            }
            catch (Throwable ex)
            {
                /* Ignore */
            }
        }
    }

    /**
     * Shows a save dialog
     * 
     * @param context context to use.
     * @param callback callback to get notification if value has been changed.
     * @param currentName optional current name. null if there is no name set.
     */
    public static void showSaveDialog(Context context,
            NameCallback callback, String currentName)
    {
        // Any failure while inflating or building ends silently with no dialog shown.
        try
        {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated without a parent; the builder places it in the dialog through setView.
            final View view = layoutInflater.inflate(LayoutIds.saveDialogLayout, null);
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
            dBuilder.setView(view);
            dBuilder.setTitle("Save");
            
            //Ui elements
            EditText nameInput = view.findViewById(ResourceIds.nameInput);
            // A null current name sets the field to an empty string.
            if (null != currentName)
            {
                nameInput.setText(currentName);
            }
            else
            {
                nameInput.setText("");
            }

            // The listener keeps the inflated view so it can read the field when Ok is pressed.
            DialogInterface.OnClickListener okListener = new OkClickListener(callback,view,context);
            dBuilder.setPositiveButton("Ok",okListener);
            dBuilder.setNegativeButton("Cancel", 
                new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Cancel only cancels the dialog; the callback is never called on this
                            // path.
                            dialog.cancel();
                        }
                     });
            

            // show both creates the dialog and displays it.
            dBuilder.show();
        }
        catch (Throwable ex)
        {
            /* Ignore */
        }
    }
}
