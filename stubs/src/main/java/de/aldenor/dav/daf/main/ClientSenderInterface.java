// Stand-in for the library's ClientSenderInterface (stubs/): the stand-in connection calls no
// sender callback, so it declares none.
package de.aldenor.dav.daf.main;

public interface ClientSenderInterface {
}
