/*
 * Checked exception holding only a message; GetMac1Helper catches it from the MAC1 response parse.
 */
package app.exception;

public class ResponseParseException extends Exception {
	public  ResponseParseException(String message){  
		   super(message);  
	}  
}
