/*
 * Lists saved phone-book contacts and lets the user add them, up to twenty, or delete them. init
 * loads the contacts from DataBase, sorted by numberID, into the list the inline adapter reads.
 * The add icon opens a dialog whose fields can be typed or filled from the system contact picker
 * through pickContact and onActivityResult. Saving gives the new contact the lowest free numberID,
 * stores it and broadcasts add_contact. A long press and confirm deletes a contact and broadcasts
 * delete_contact. nameInput and numberInput are non-null only while the add dialog is open.
 */
package com.pelberen.band.setting.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.base.BaseActivity;

import com.pelberen.band.R;
import com.pelberen.band.data.DataBase;
import com.pelberen.band.data.PhoneBookModel;

import java.util.List;

public class ContactsActivity extends BaseActivity {
    @BindView(value = R.id.rvList)
    public RecyclerView rvList;
    @BindView(value = R.id.ivAddContact)
    public ImageView ivAddContact;
    @BindView(value = R.id.tvTitle)
    public TextView tvTitle;
    public RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public int getItemCount() {
            // contacts is still null until init queries it after attaching this adapter, so a
            // layout pass before then sees zero rows.
            return contacts == null ? 0 : contacts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView nameView = holder.itemView.findViewById(R.id.name);
            TextView numberView = holder.itemView.findViewById(R.id.phone_number);
            nameView.setText(contacts.get(position).getName());
            numberView.setText(contacts.get(position).getPhoneNumber());

            // The listener captures this bind's position; notifyDataSetChanged after a delete
            // rebinds every row, so each row gets its new position.
            holder.itemView.setOnLongClickListener(v -> {
                new AlertDialog.Builder(ContactsActivity.this)
                        .setTitle(R.string.delete_contact)
                        .setMessage(contacts.get(position).getName())
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // The database row is deleted before the list entry is removed, while
                            // position still points at it.
                            contacts.get(position).delete("numberID");
                            int numberId = contacts.remove(position).getNumberID();
                            adapter.notifyDataSetChanged();
                            changed = true;
                            // The delete broadcast carries the numberID, the band slot the add sent.
                            broadcastDelete(ContactsActivity.this, numberId);
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create().show();
                return false;
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(ContactsActivity.this).inflate(R.layout.item_contact, null, false);
            return new ContactViewHolder(holderView);
        }
    };
    public EditText nameInput;
    public EditText numberInput;
    public List<PhoneBookModel> contacts;
    public boolean changed;

    public static void broadcastDelete(ContactsActivity activity, int numberId) {
        Intent intent = new Intent("com.pelberen.delete_contact");
        intent.putExtra("contact_index", numberId);
        activity.sendBroadcast(intent);
    }

    @OnClick(value = {R.id.ivLeft, R.id.ivAddContact})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.ivLeft: {
                finish();
                break;
            }
            case R.id.ivAddContact: {
                // Twenty contacts fill numberIDs 0 to 19; at that count the add dialog is not
                // opened.
                if (contacts.size() >= 20) {
                    Toast.makeText(this, R.string.contacts_max, Toast.LENGTH_LONG).show();
                } else {
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_contact, null, false);
                    // The dialog is not cancelable, so it closes only through save or cancel,
                    // which also clear the two field references.
                    AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
                    dialog.show();
                    // Kept in fields so onActivityResult can fill them when the contact picker
                    // returns.
                    nameInput = dialogView.findViewById(R.id.et_contact_name);
                    numberInput = dialogView.findViewById(R.id.et_contact_number);
                    ImageView getFromContact = dialogView.findViewById(R.id.iv_pick_contact);
                    getFromContact.setOnClickListener(v -> {
                        // 检查权限
                        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 898);
                        } else {
                            pickContact();
                        }
                    });

                    dialogView.findViewById(R.id.tv_contact_save).setOnClickListener(v -> {
                        // The duplicate check runs first, on the exact text, so an empty number is
                        // reported as existing only when a stored contact has an empty number.
                        if (isNumberExists(numberInput.getText().toString())) {
                            Toast.makeText(this, R.string.contact_exists, Toast.LENGTH_LONG).show();
                        } else if (numberInput.getText().toString().isEmpty() || nameInput.getText().toString().isEmpty()) {
                            Toast.makeText(this, R.string.contact_empty, Toast.LENGTH_LONG).show();
                        } else {
                            PhoneBookModel model = new PhoneBookModel();
                            model.setName(nameInput.getText().toString());
                            model.setPhoneNumber(numberInput.getText().toString());
                            // Finds the lowest free numberID by walking the list, which is in
                            // numberID order. With IDs 0, 1, 3 the loop stops at index 2 because 3
                            // != 2, giving 2; with IDs 0, 1, 2 it runs to the end and gives 3.
                            int numberId = 0;
                            for (; numberId < contacts.size(); numberId++) {
                                if (contacts.get(numberId).getNumberID() != numberId) {
                                    break;
                                }
                            }
                            model.setNumberID(numberId);
                            model.save();
                            // Inserted at its numberID's place, so the list stays in numberID order.
                            contacts.add(numberId, model);
                            // A full refresh is used because the insert may land in the middle of
                            // the list.
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            // Clearing the references makes later picker results be ignored.
                            nameInput = null;
                            numberInput = null;
                            // contact_index is the numberID here and in broadcastDelete.
                            broadcastAdd(model.getName(), model.getPhoneNumber(), model.getNumberID());
                        }
                    });

                    dialogView.findViewById(R.id.tv_contact_cancel).setOnClickListener(v -> {
                        dialog.dismiss();
                        nameInput = null;
                        numberInput = null;
                    });
                }
                break;
            }
        }
    }

    /**
     * A linear scan with exact string equality, so the same number written with spaces or dashes
     * counts as different.
     */
    public final boolean isNumberExists(String number) {
        boolean exists = false;
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getPhoneNumber().equals(number)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Asks the system picker for a phone-number row (the phone_v2 directory type), so the result
     * URI points at one number rather than a whole contact.
     */
    public final void pickContact() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, 988);
    }

    @Override
    public void init() {
        tvTitle.setText(R.string.contacts);
        ivAddContact.setVisibility(View.VISIBLE);
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        // The query runs after setAdapter, so notifyDataSetChanged is needed to show the loaded
        // rows.
        contacts = DataBase.query(PhoneBookModel.class, "order by numberID");
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_contacts;
    }

    /**
     * index is the contact's numberID; the receiver gets number, name and index as extras.
     */
    public final void broadcastAdd(String name, String number, int index) {
        Intent intent = new Intent("com.pelberen.add_contact");
        intent.putExtra("contact_number", number);
        intent.putExtra("contact_name", name);
        intent.putExtra("contact_index", index);
        sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked.
        if (resultCode == RESULT_OK) {
            // Results that arrive while the add dialog is closed are ignored, because nameInput
            // and numberInput are then null.
            if (data != null && nameInput != null && numberInput != null) {
                Uri cursorData = data.getData();
                ContentResolver cr = getContentResolver();
                Cursor cursor = null;
                String name = null;
                String number = null;
                if (cursorData != null) {
                    // display_name and data1 are the contact's name and, for a phone row, its
                    // number.
                    cursor = cr.query(cursorData, new String[]{"display_name", "data1"}, null, null, null);
                }
                if (cursor != null) {
                    // If several rows come back, the last row's values win.
                    while (cursor.moveToNext()) {
                        name = cursor.getString(cursor.getColumnIndex("display_name"));
                        number = cursor.getString(cursor.getColumnIndex("data1"));
                    }
                    cursor.close();
                }
                // Dashes become spaces and then every space is removed, so "12-34 56" becomes
                // "123456"; a null number stays null.
                String formatNumber = number != null ? number.replaceAll("-", " ").replaceAll(" ", "") : number;
                nameInput.setText(name);
                numberInput.setText(formatNumber);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A plain holder; each row is filled through findViewById in onBindViewHolder.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public ContactViewHolder(View itemView) {
            super(itemView);
        }
    }
}
