/*
 * Checked exception holding only a message; helpers catch it from parser calls.
 */
package app.exception;

public class DataParseException extends Exception {
	public  DataParseException(String message){  
		   super(message);  
	}  
}
