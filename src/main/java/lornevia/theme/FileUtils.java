/*
 * Returns the first line of a text file, or null when the path is empty, the file does not exist,
 * the file is empty, or reading fails.
 */
package lornevia.theme;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileUtils {

	public static String readFirstLine(String filePath) {
		String firstLine = null;
		
		if (!TextUtils.isEmpty(filePath)) {
			BufferedReader inputReader = null;
			File file = null;
			
			file = new File(filePath);
			if (!file.exists()) {
				return null;
			}
			
			try {
				inputReader = new BufferedReader(new FileReader(file));
				firstLine = inputReader.readLine();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (inputReader != null) {
					try {
						// Closing in finally releases the file handle even when readLine throws,
						// and a failure to close is only printed.
						inputReader.close();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return firstLine;
	}
}
