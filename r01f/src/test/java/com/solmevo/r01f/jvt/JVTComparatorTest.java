/*
 * Compares two versions of an Order graph through the XO map of the marshalling tests and checks
 * the plan of operations JVTComparator builds. It also covers a missing stored version and a
 * missing current version.
 */
package com.solmevo.r01f.jvt;

import static org.junit.Assert.assertEquals;

import com.solmevo.r01f.xml.marshalling.TestModel.Customer;
import com.solmevo.r01f.xml.marshalling.TestModel.Line;
import com.solmevo.r01f.xml.marshalling.TestModel.Order;
import com.solmevo.r01f.xml.marshalling.XOManagerTest;
import com.solmevo.r01f.xml.marshalling.XOMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JVTComparatorTest {
	private static List<String> _plan(final XOMap map,final Object s1,final Object s2) throws Exception {
		JVTComparator comparator = new JVTComparator(map,s1,s2);
		List<String> plan = new ArrayList<String>();
		for (JVTComparator.PlanTableOperation op : comparator.getPlanTable()) {
			// Each entry is the operation's description followed by the oid of its last argument,
			// for example "update o1".
			plan.add(JVTComparator.OPERATION_DESCS[op.operation] + " " + comparator.getObjectOid(op.args[op.args.length - 1]));
		}
		return plan;
	}

	@Test
	public void twoVersionsOfAGraphGiveThePlanOfOperations() throws Exception {
		XOMap map = new XOMap(getClass().getResourceAsStream(XOManagerTest.MAP_FILE));
		// The plans name the root o1 for both versions. Line l1 is in both, l2 only in stored and
		// l3 only in current, and the customer changes from c1 to c2.
		Order stored = XOManagerTest.order("first",new Customer("c1","Ann"),new Line("l1",1,"Pen",1f),new Line("l2",1,"Ink",2f));
		Order current = XOManagerTest.order("second",new Customer("c2","Bob"),new Line("l1",5,"Pen",1f),new Line("l3",1,"Cap",3f));

		// changed field of the root, customer aggregated (new one linked, old one unlinked), lines composed
		assertEquals("[update o1, unlinkAggregation c1, linkAggregation c2, update c2, "
				   + "addComposition l3, deleteComposition l2, update l1]",
					 _plan(map,stored,current).toString());
		// a new root: inserted first, then its aggregated and composed objects
		assertEquals("[insertNew o1, linkAggregation c2, addComposition l1, addComposition l3]",_plan(map,null,current).toString());
		// With no current version only the root's delete is planned, with no entries for its
		// customer or lines.
		assertEquals("[delete o1]",_plan(map,stored,null).toString());
	}
}
