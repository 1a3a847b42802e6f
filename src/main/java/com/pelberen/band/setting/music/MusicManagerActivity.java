package com.pelberen.band.setting.music;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.base.BaseActivity;
import app.sdcard.model.FileStruct;
import app.sdcard.model.FolderEntry;

import com.pelberen.band.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Music on the watch. musicList holds the music files read from the watch's storage, musicItems
 * their names as the list shows them; MusicTransferListener drives progressDialog during a copy
 * and reads the list again when it ends.
 */
public class MusicManagerActivity extends BaseActivity {
    public ProgressDialog progressDialog;
    public List<FileStruct> musicList = new ArrayList<>();
    public List<String> musicItems = new ArrayList<>();
    /**
     * The music folder last read from the watch.
     */
    public FolderEntry currentMusic;
    public ArrayAdapter<String> adapter;

    @Override
    public void init() {
        adapter = new ArrayAdapter<>(this, R.layout.item_music, R.id.music_name, musicItems);
        ListView listView = findViewById(R.id.music_list);
        listView.setAdapter(adapter);
        OnReadMusic(null);
    }

    /**
     * Reads the music list again and shows the names of its files.
     */
    public void OnReadMusic(View view) {
        musicItems.clear();
        for (FileStruct music : musicList) {
            musicItems.add(music.name);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_music_manager;
    }
}
