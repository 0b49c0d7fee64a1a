// Stand-in for the library's ClientReceiverInterface (stubs/).
package de.aldenor.dav.daf.main;

public interface ClientReceiverInterface {

	void update(ResultData[] results);
}
