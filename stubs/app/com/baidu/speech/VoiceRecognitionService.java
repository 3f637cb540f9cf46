// Stand-in for Baidu's speech SDK (com.baidu.speech): its recognition service, which an app binds through the
// platform's SpeechRecognizer. There is no microphone or recognition engine here: the service gets ready to
// listen and never hears anything, so it delivers no results and no errors.
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;

public class VoiceRecognitionService extends RecognitionService {

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            listener.readyForSpeech(new Bundle());
        } catch (RemoteException e) {
            // The caller has gone; there is nobody to tell.
        }
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}
