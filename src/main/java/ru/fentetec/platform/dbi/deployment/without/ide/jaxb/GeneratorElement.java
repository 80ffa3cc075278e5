package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class GeneratorElement {

    private String generatorClass;

    public String getGeneratorClass() {
        return generatorClass;
    }

    /**
     * Java cannot name a property class, so generatorClass carries the XML class attribute.
     */
    @XmlAttribute(name = "class")
    public void setGeneratorClass(String generatorClass) {
        this.generatorClass = generatorClass;
    }
}
