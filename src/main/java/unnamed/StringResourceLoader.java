/*
 * Reads a string table from a bundled resource: a leading boolean that is skipped, a short count
 * that sizes the array, then UTF strings read until the stream ends. Any failure is printed and
 * turns into a null result.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

public final class StringResourceLoader {

    /**
     * 读取字符串资源文件
     * @param inputFile 读取文件路径
     * @return 读到的字符串数组，出错时为null
     */
    public final String[] loadStrings(String inputFile) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(getClass().getResourceAsStream(inputFile));
            System.out.println("resFileName == " + inputFile);

            dis.readBoolean();

            // get the number of data
            int total = dis.readShort();

            String[] data = new String[total];

            int index = 0;
            // read all data
            while (true) {

                try {
                    // End of stream is the normal way out; if there are more strings than the
                    // count allows, the array index fails and the outer catch returns null.
                    data[index++] = dis.readUTF();
                }
                catch (EOFException e) {
                    break;
                }
            }

            dis.close();
            dis = null;
            return data;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
