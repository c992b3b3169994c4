// Stand-in for the JMessage IM SDK, which plays its chat server inside this process (see JMessageClient).
package cn.jpush.im.android.api.content;

import java.io.File;
import java.io.FileNotFoundException;

/** Takes the file's path as given: a recorder under test writes no file. */
public class VoiceContent extends MessageContent {
    private final String localPath;
    private final int duration;

    public VoiceContent(File file, int duration) throws FileNotFoundException {
        // Unlike the SDK's constructor, this never throws for a missing file.
        this.localPath = file.getPath();
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getDuration() {
        return duration;
    }
}
