package com.sap.jpe.engine.impl.configuration;

import com.sap.jpe.engine.api.configuration.plugin.ui.IPane;
import com.sap.jpe.engine.api.configuration.plugin.ui.IUIElement;
import com.sap.jpe.engine.impl.common.JPELogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A UI pane read from a plugin configuration; holds its UI elements keyed by element id.
 */
public class Pane  implements IPane {
	String m_id = null;
	String m_type = null;
	String m_title = null;
	int m_order = -1;
	/**
	 * Keyed by element id, so adding a second element with the same id replaces the first.
	 */
	Map m_UIElements = new HashMap();
	
	public Pane(String id ,String type,String title,int order ) {
		m_id = id;
		m_title = title;
		m_order = order;
		m_type = type;
		if (JPELogger.getJPELogger().beTraced(JPELogger.JPETraceLevel.INFO)){
			JPELogger.getJPELogger().trace(JPELogger.JPETraceLevel.INFO,"Pane: ",toString());
		}
	}
	
	/* (no Javadoc)
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IPane#getId()
	 */
	public  String getId(){
		return m_id;
	}
	
	
	/* (no Javadoc)
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IPane#getType()
	 */
	public String getType(){
		return m_type;
	}
	
	
	/* (no Javadoc)
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IPane#getTitleRBKey()
	 */
	public String getTitleRBKey(){
		return m_title;
	}
	
	
	/* (no Javadoc)
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IPane#getOrder()
	 */
	public int getOrder(){
		return m_order;
	}
	
	
	/* (no Javadoc)
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IPane#getUIElement(java.lang.String)
	 */
	public IUIElement getUIElement(String id){		
		return (IUIElement)this.m_UIElements.get(id);
	}
	
	
	/* (no Javadoc)
	 * @see com.sap.jpe.engine.api.configuration.plugin.ui.IPane#getUIElements()
	 */
	public IUIElement[] getUIElements(){
		// Each element is inserted before the first listed one of a higher order or of no order
		// (-1), so the result is sorted by order; an element of order -1 is appended at the end.
		List sortedUiElements =null;
		if (m_UIElements != null) {
						
			IUIElement[] arrOfUiElements = (IUIElement[])this.m_UIElements.values().toArray(new IUIElement[0]);
			int order=-1;
			int numOfElements = arrOfUiElements.length;
			sortedUiElements = new ArrayList();
			for (int i=0;i<numOfElements;i++) {
				order = arrOfUiElements[i].getOrder();
				int pos = 0;
				while (pos < sortedUiElements.size() && ((IUIElement) sortedUiElements.get(pos)).getOrder() != -1
						&& ((IUIElement) sortedUiElements.get(pos)).getOrder() <= order) {
					pos++;
				}
				if (pos<sortedUiElements.size()&& order !=-1 ) {
					sortedUiElements.add(pos,arrOfUiElements[i]);					
				} else {
					sortedUiElements.add(arrOfUiElements[i]);
				}	
			} // end for 
		} // end if 
		return (IUIElement[])sortedUiElements.toArray(new IUIElement[0]);
	}
	
	
	/**
	 * Adds a UI element.
	 * @param element The element to add.
	 */
	public void addUIElement(IUIElement element) {
		if (element != null) {		
			// A null element is ignored rather than stored.
			m_UIElements.put(element.getId(),element);
		}
	}
	
	
	
	/* (no Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Element: ");
		buf.append("id   =  " + getId() +"\n");
		buf.append("type =  " + getType() +"\n");
		buf.append("title=  " + getTitleRBKey()+"\n");
		buf.append("order = " + Integer.toString(getOrder()) +" \n");
		buf.append("UIElements :\n");
		Iterator iterUIElements = m_UIElements.values().iterator();
		while (iterUIElements.hasNext()) {
			buf.append (((IUIElement)iterUIElements.next()).toString()+" \n");
		}
		return buf.toString();
	}
}
