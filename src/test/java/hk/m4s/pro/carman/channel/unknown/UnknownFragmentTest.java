/*
 * Hosts an UnknownFragment built with a label and checks that its title view shows that same
 * label.
 */
package hk.m4s.pro.carman.channel.unknown;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.junit.Test;

public class UnknownFragmentTest extends Harness {

	@Test
	public void showsItsLabel() {
		UnknownFragment fragment = host(new UnknownFragment("积分商城"));
		assertEquals("积分商城", ((TextView) fragment.getView().findViewById(R.id.title)).getText().toString());
	}
}
