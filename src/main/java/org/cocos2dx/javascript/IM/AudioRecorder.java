/*
 * Voice messages run through one shared instance in a fixed order. initDialogAndStartRecord
 * remembers the target conversation, shows a dialog on the UI thread and starts the recorder.
 * finishRecord or cancelRecord then goes through stopRecord, which releases the recorder and
 * dismisses the dialog. The recorder field being non-null is the only mark that a recording is
 * running, so a finish or cancel with no running recording does nothing. Playback holds at most
 * one MediaPlayer, which each new voice replaces.
 */
package org.cocos2dx.javascript.IM;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.model.Conversation;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.AppActivity;

/**
 * Records a voice message from the microphone into the app's files folder and sends it to the
 * conversation given at the start, through IMManager.sendMessage.
 */
public class AudioRecorder {
    /**
     * Made on the first getInstance call; every caller then shares its recorder, dialog, file and
     * conversation.
     */
    private static AudioRecorder instance;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private AlertDialog dialog;
    private Conversation conversation;
    private File file;
    private long startTime;

    public static AudioRecorder getInstance(){
        if(instance == null){
            instance = new AudioRecorder();
        }
        return instance;
    }

    /**
     * The game calls on the GL thread, so the dialog is made on the UI thread.
     */
    public void initDialogAndStartRecord(Conversation conversation){
        final AppActivity context = IMManager.getInstance().mContext;
        this.conversation = conversation;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(context).setMessage("正在录音…").show();
            }
        });
        // A fresh name per recording, taken from the clock in milliseconds, so an earlier voice
        // file that has already been sent is not overwritten.
        file = new File(context.getFilesDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the encoder and file, all
        // before prepare; AMR narrowband matches the .amr name.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.d("IMMESSAGE", "录音准备失败 " + e);
        }
        recorder.start();
        // Elapsed realtime is read again in finishRecord to get the length, and it does not jump
        // when the wall clock is changed.
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Sends the file with its length in whole seconds.
     */
    public void finishRecord(){
        if (!stopRecord()) {
            return;
        }
        // Truncated to whole seconds: 3999 ms gives 3, and anything under 1000 ms gives 0.
        int duration = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        try {
            IMManager.sendMessage(conversation, new VoiceContent(file, duration));
        } catch (IOException e) {
            Log.d("IMMESSAGE", "录音文件不存在 " + e);
        }
    }

    public void cancelRecord(){
        if (stopRecord()) {
            // Deletes only when a recording was really stopped; with none running, file may still
            // name an earlier voice that was sent, and it is left in place.
            file.delete();
        }
    }

    /**
     * False when nothing is being recorded, as after startRecord was denied.
     */
    private boolean stopRecord(){
        if (recorder == null) {
            return false;
        }
        recorder.stop();
        recorder.release();
        // Clearing the field makes a second finish or cancel return false instead of stopping a
        // released recorder again.
        recorder = null;
        // Dismissed on the UI thread, where the dialog was shown.
        IMManager.getInstance().mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
        return true;
    }

    /**
     * The path is the url that receiveMessage gave for a voice message. The player is kept while
     * it plays, and released when the next voice starts.
     */
    public void playVoice(String path){
        // The previous player is released whether or not it has finished playing, so only one is
        // held.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.d("IMMESSAGE", "无法播放 " + path + " " + e);
        }
    }
}
