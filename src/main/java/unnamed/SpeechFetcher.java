/*
 * Runs on its own thread to fetch speech audio for the URL-encoded text in "input.1". It stores
 * the downloaded bytes on the owning button and, while a button instance still exists, loads and
 * plays them. Any exception ends the run quietly.
 */
package unnamed;

import framework.app.base.io.Downloader;
import framework.app.base.ui.BaseApp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class SpeechFetcher implements Runnable {
    private final SpeechButton owner;

    SpeechFetcher(SpeechButton button) {
        owner = button;
    }

    public final void run() {
        try {
            String text = BaseApp.urlEncode(BaseApp.getString("input.1"));
            String url = "http://speech.example/api/speak?txt=" + text;
            // Progress goes to the current static instance, which need not be the owner.
            owner.audioData = Downloader.fetch(url, SpeechButton.instance);
            if (owner.audioData != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(owner.audioData));
                // Skips loading if the button was disposed during the download.
                if (SpeechButton.instance != null) {
                    owner.loadSound(dis);
                    owner.play();
                }
            }
        } catch (Exception e) {
            // Silently ignore TTS fetch errors
        }
    }
}
