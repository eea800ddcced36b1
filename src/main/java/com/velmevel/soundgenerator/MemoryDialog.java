/*
 * Shows the stored presets in a dialog and lets the user load the selected one through a callback
 * or delete it after a confirmation step. onCreate sets the layout, hands the store to the memory
 * view and routes all three buttons to onClick. Loading asks the SlotLoadListener to apply the
 * preset and closes the dialog only when it reports success. Deleting is split across two calls:
 * confirmDelete records the slot in selectedSlot and opens a ConfirmDialog with request code 11,
 * and onConfirm later removes that slot, persists the store and refreshes the view.
 */
package com.velmevel.soundgenerator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MemoryDialog extends Dialog implements View.OnClickListener, ConfirmDialog.ConfirmListener {

    /**
     * Store shared with the caller; when it is null, loading and deleting return before doing
     * anything.
     */
    private PresetStore memory = null;
    private SlotLoadListener loadListener = null;
    /**
     * Store index of the preset waiting for delete confirmation, or -1 when none is pending.
     * onConfirm arrives later through a callback, so the index is kept here rather than read from
     * the view again.
     */
    private int selectedSlot = -1;

    /**
     * Returning true makes the dialog show a "was loaded" toast and close; returning false leaves
     * it open with no message.
     */
    public interface SlotLoadListener {
        boolean loadSlot(PresetStore.Preset preset);
    }

    public MemoryDialog(Context context, PresetStore memory, SlotLoadListener loadListener) {
        super(context);
        this.memory = memory;
        this.loadListener = loadListener;
    }

    // Create the dialog
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            // The layout must be set first, because the getters below look the views up in it.
            setContentView(LayoutIds.memoryDialog);

            MemoryView memoryView = this.getMemoryView();
            memoryView.setMemory(memory);
            memoryView.refresh(this.getContext());

            // All three buttons share this dialog as their listener; onClick tells them apart by
            // comparing view references.
            Button loadButton = this.getLoadButton();
            loadButton.setOnClickListener(this);

            Button deleteButton = this.getDeleteButton();
            deleteButton.setOnClickListener(this);

            Button closeButton = this.getCloseButton();
            closeButton.setOnClickListener(this);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Any failure while building or showing the toast is swallowed, so a message never interrupts
     * a load or a delete.
     */
    public void showToast(String text) {
        try {
            Toast t = Toast.makeText(this.getContext(), text, Toast.LENGTH_LONG);
            t.show();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Looks the view up on each call, so it returns null until the layout is set or if the layout
     * has no view with that id.
     */
    public Button getCloseButton() {
        return findViewById(ResourceIds.closeButtonId);
    }

    public Button getLoadButton() {
        return findViewById(ResourceIds.loadButtonId);
    }

    public Button getDeleteButton() {
        return findViewById(ResourceIds.deleteButtonId);
    }

    public MemoryView getMemoryView() {
        return findViewById(ResourceIds.memoryViewId);
    }

    @Override
    public void onClick(View v) {
        try {
            // A click from any other view falls through every check and does nothing.
            if (null == v) {
                return;
            }
            Button loadButton = this.getLoadButton();
            if (v == loadButton) {
                this.loadSelected();
                return;
            }
            Button deleteButton = this.getDeleteButton();
            if (v == deleteButton) {
                this.confirmDelete();
                return;
            }
            Button closeButton = this.getCloseButton();
            if (v == closeButton) {
                this.dismiss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onConfirm(int code) {
        try {
            // 11 is the code of the delete confirmation
            if (11 == code && selectedSlot >= 0) {
                MemoryView mv = this.getMemoryView();
                // Persisting right after the removal keeps stored data in step with memory; the
                // view is refreshed afterwards so it lists the store without the removed preset.
                this.memory.remove(selectedSlot);
                this.memory.persist(this.getContext());
                mv.refresh(this.getContext());
                mv.postInvalidate();
                this.showToast("Deleted");
                // Clearing the slot makes a repeated confirmation do nothing instead of removing a
                // second preset.
                selectedSlot = -1;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void loadSelected() {
        if (null == loadListener) {
            return;
        }
        MemoryView mv = this.getMemoryView();
        // A negative index means nothing is selected, and the method returns without calling the
        // listener.
        int index = mv.getSelectedSlotIndex();
        if (index < 0) {
            return;
        }
        if (null == memory) {
            return;
        }
        PresetStore.Preset preset = memory.get(index);
        if (null == preset) {
            return;
        }
        String label = preset.name;
        // A null or empty name is shown as "unnamed" in the toast only; the preset itself is
        // passed on unchanged.
        if (null == label || label.length() <= 0) {
            label = "unnamed";
        }
        boolean loaded = loadListener.loadSlot(preset);
        if (loaded) {
            this.showToast("\"" + label + "\" was loaded");
            this.dismiss();
        }
    }

    /**
     * Nothing is removed here: the method only records the slot and opens the confirmation, and
     * the removal happens in onConfirm.
     */
    private void confirmDelete() {
        MemoryView mv = this.getMemoryView();
        int index = mv.getSelectedSlotIndex();
        if (index < 0) {
            return;
        }
        if (null == memory) {
            return;
        }
        PresetStore.Preset preset = memory.get(index);
        if (null == preset) {
            return;
        }
        String label = preset.name;
        if (null == label || label.length() <= 0) {
            label = "unnamed";
        }
        // Confirm deletion
        selectedSlot = index;
        String message = "Do you want to delete \"" + label + "\" settings from memory?";
        // Request code 11 ties this dialog to the check in onConfirm, and selectedSlot was just
        // set so that callback removes this preset even if the view's selection changes while the
        // dialog is open.
        ConfirmDialog confirmDialog = new ConfirmDialog(this.getContext(), this, 11, message);
        confirmDialog.show();
    }

}
