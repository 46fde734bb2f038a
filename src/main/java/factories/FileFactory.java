/*
 * A reader that turns a path string into a new File.
 */
package factories;

import app.chat.OverridableReader;

import java.io.File;

public class FileFactory extends OverridableReader<File> {

    @Override
    public File readString(String path) {
        return new File(path);
    }
}
