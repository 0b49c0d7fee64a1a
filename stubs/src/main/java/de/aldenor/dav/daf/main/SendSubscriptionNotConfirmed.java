// Stand-in for the library's SendSubscriptionNotConfirmed (stubs/): declared by the stand-in connection, never thrown by it.
package de.aldenor.dav.daf.main;

public class SendSubscriptionNotConfirmed extends Exception {
}
