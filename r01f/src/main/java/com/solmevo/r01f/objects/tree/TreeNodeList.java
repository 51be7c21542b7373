package com.solmevo.r01f.objects.tree;

import java.util.ArrayList;

/**
 * Lista ordenada de los hijos de un TreeNode.
 */
public class TreeNodeList 
	 extends ArrayList<TreeNode> {

	private static final long serialVersionUID = 5302738061125327851L;
}
