package com.solmevo.r01f.objects.tree;

import java.util.Iterator;
import java.util.List;

 /**
  * Contract for one node of a tree. It holds one data object, a link to its parent, an ordered
  * list of children and its depth level.
  */
 public interface TreeNode {
	
	public TreeNode appendChild(final TreeNode childNode);		// Se añade al final
	public TreeNode appendChild(final TreeNode childNode,
		      				    final int whereToAddTheNode);
	
	public TreeNodeList getChildNodes();						// Los hijos
	public void setChildNodes(List nodeList);
	public Iterator<TreeNode> getChildIterator();
	public TreeNode getFirstChild();
	public TreeNode getLastChild();
	
	public int getNodeLevel();									// Cual es el nivel de profundidad del nodo
	public void setNodeLevel(int nodeLevel);
	
	public TreeNode getParentNode();							// El padre
	public void setParentNode(TreeNode parentNode);	
	
	public boolean hasChildNodes();								// Si tiene o no hijos
	
	public TreeNode removeChild(TreeNode nodeToRemove);			// Eliminar un hijo
	

	public Object getData();									// Los datos de este nodo
	public void setData(Object data);

	
	public String toString();
}
