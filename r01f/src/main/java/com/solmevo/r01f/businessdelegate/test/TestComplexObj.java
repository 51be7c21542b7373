/*
 * Plain data holder used as a complex argument to the delegate, with a static XML mapping and a
 * multi-line toString.
 */
package com.solmevo.r01f.businessdelegate.test;

public class TestComplexObj {
	public String member1;
	public long member2;
	public String member3;

	/**
	 * Built once when the class loads; it maps element complexObj to this class, taking member1
	 * from an attribute and member2 and member3 from child elements.
	 */
	public static String xoMapping;
	static {
		StringBuffer xoMappingBuf = new StringBuffer();
		xoMappingBuf.append("<classes>");
		xoMappingBuf.append("   <class name='TestComplexObj' package='com.solmevo.r01f.businessdelegate.test' fromElement='complexObj'>\r\n");
		xoMappingBuf.append("   <member name='member1' dataType='String' fromAttribute='member1'/>\r\n");
		xoMappingBuf.append("   <member name='member2' dataType='long' fromElement='member2'/>\r\n");
		xoMappingBuf.append("   <member name='member3' dataType='String' fromElement='member3'/>\r\n");
		xoMappingBuf.append("   </class>\r\n");
		xoMappingBuf.append("</classes>");
		
		xoMapping = xoMappingBuf.toString();
	}
	/**
	 * Leaves both strings null and member2 at zero.
	 */
	public TestComplexObj() {}
	
	public TestComplexObj(final String new1,long new2, final String new3) {
		member1 = new1;
		member2 = new2;
		member3 = new3;
	}
	
	public String toString() {
		return new StringBuffer("\r\nMember1: ").append(member1).append("\r\n")
					      .append("Member2: ").append(member2).append("\r\n")
					      .append("Member3: ").append(member3).toString();
	}
}
