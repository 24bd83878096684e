package view;

/**
 *
 *	Multiline string for JLabel
 *
 */
public class JLabelMultilineString {
	
	private int lines;
	
	private String newStr;
	
	/**
	 * Default constructor.
	 * Initialize auto string formating with maxium length of 30 chars.
	 * @param str
	 */
	public JLabelMultilineString(String str){
		format(str, 30);
	}
	
	/**
	 * Implements automatic string formating and calculate lines of the string.
	 * @param inStr
	 * String to format.
	 * @param maxLength
	 * Maxium string length.
	 */
	private void format(String inStr, int maxLength){
		// A <br> is added after the first space once more than maxLength characters have been
		// added since the last break. Lines can therefore exceed 30 characters, and words are
		// never split. An empty string gives one line.
		String out = "<html><p align=left>";
		int counter = 0;
		lines = 1;
		for(int i = 0; i < inStr.length(); i++){
			out = out + inStr.charAt(i);
			counter++;
			if(counter > maxLength && inStr.charAt(i)==' '){
				out = out + "<br>";
				counter = 0;
				lines++;
			}
		}
		newStr = out;
	}
	
	/**
	 * Returns the number of lines of the string.
	 * @return
	 * Number of lines.
	 */
	public int getLines(){
		return lines;
	}
	
	/**
	 * Returns formated string for a JLabel.
	 * @return
	 * Formated string.
	 */
	public String getStr(){
		return newStr;
	}
	
}
