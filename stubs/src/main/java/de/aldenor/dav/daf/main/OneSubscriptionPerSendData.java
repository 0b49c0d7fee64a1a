// Stand-in for the library's OneSubscriptionPerSendData (stubs/): declared by the stand-in connection, never thrown by it.
package de.aldenor.dav.daf.main;

public class OneSubscriptionPerSendData extends Exception {
}
