/*
 * Interface for a notification that supplies a resource URL string and a paint colour as a hex
 * string.
 */
package ir.solveno.dictation.ui.notification;

public interface Notification
{
	String getURLResource();
	String getPaintHex();
}
