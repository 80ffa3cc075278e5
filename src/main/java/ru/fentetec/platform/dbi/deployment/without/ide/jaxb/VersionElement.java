package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import ru.fentetec.platform.dbi.deployment.without.ide.postgresql.utils.DeployerUtils;

/**
 * The version column, added as an attribute of its type.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class VersionElement extends PropertyElement {

  @Override
  public DeployerUtils.ModelColumnType getModelColumnType() {
    return DeployerUtils.ModelColumnType.VERSION;
  }
}
