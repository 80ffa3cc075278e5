/*
 * Root of a mapping document: a hibernate-mapping element holding a single class element, bound
 * through the annotated setter.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "hibernate-mapping")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class HibernateMapping {

	private HibernateClass hbmClass;

	public HibernateClass getHbmClass() {
		return hbmClass;
	}

	@XmlElement(name = "class")
	public void setHbmClass(HibernateClass hbmClass) {
		this.hbmClass = hbmClass;
	}

}
