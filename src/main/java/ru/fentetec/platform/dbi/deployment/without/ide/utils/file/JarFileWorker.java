/*
 * Reads an archive zip lazily: the first getter call runs load, which walks every entry, asks
 * ReaderType for its kind by path, and unmarshals it into the matching collection. Later calls
 * return the same collections, and the getters hand out the internal collections themselves.
 * Mapping (TBP) entries are always read; the other kinds are read only when readAll is set. load
 * is synchronized and guarded by loaded, so concurrent first calls read the archive once. JAXB
 * contexts are cached per type across instances, and one XMLInputFactory with DTD support turned
 * off is shared by every read.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import ru.fentetec.platform.dbi.deployment.without.ide.DbiRuntimeException;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassConstraint;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassIndex;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassNestedTable;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassPartProfile;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.ClassViewDdl;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateClass;
import ru.fentetec.platform.dbi.deployment.without.ide.jaxb.HibernateMapping;
import ru.fentetec.platform.dbi.deployment.without.ide.utils.file.reader.ReaderType;

/**
 * Reads an archive (a jar) once, on first use: the class mappings and, when asked for, every other
 * kind of file.
 */
public class JarFileWorker implements IFileWorker {

  /**
   * Building a JAXBContext is costly, so each type's context is built once and reused by every
   * instance.
   */
  private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();
  private static final XMLInputFactory XML = XMLInputFactory.newFactory();

  static {
    // A DOCTYPE of a mapping names a DTD on the net; it is not read.
    XML.setProperty(XMLInputFactory.SUPPORT_DTD, false);
  }

  private final String path;
  private final boolean readAll;
  /**
   * Set only after the whole archive has been read without an exception.
   */
  private boolean loaded;

  private final List<HibernateClass> mappings = new ArrayList<>();
  private final Map<String, Set<ClassIndex>> indexes = new HashMap<>();
  private final Map<String, List<ClassConstraint>> constraints = new HashMap<>();
  private final Map<String, ClassNestedTable> nestedTables = new HashMap<>();
  private final Map<String, ClassPartProfile> partProfiles = new HashMap<>();
  private final Map<String, SortedSet<ClassViewDdl>> viewsDdl = new HashMap<>();

  public JarFileWorker(String path, boolean readAll) {
    this.path = path;
    this.readAll = readAll;
  }

  private synchronized void load() {
    if (loaded) {
      return;
    }
    try (ZipFile zip = new ZipFile(path)) {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        ReaderType type = ReaderType.getReaderTypeByFilePath(entry.getName());
        // Directories and NONE entries are skipped; without readAll, only TBP entries pass.
        if (!entry.isDirectory() && (type == ReaderType.TBP || (readAll && type != ReaderType.NONE))) {
          try (InputStream in = zip.getInputStream(entry)) {
            // Each entry's stream is closed right after it is read.
            read(type, entry.getName(), in);
          }
        }
      }
    } catch (IOException | JAXBException | XMLStreamException e) {
      // IO, JAXB and StAX failures all become one DbiRuntimeException that names the archive path.
      throw new DbiRuntimeException("Ошибка чтения архива " + path + ": " + e);
    }
    loaded = true;
  }

  private void read(ReaderType type, String name, InputStream in) throws IOException, JAXBException, XMLStreamException {
    switch (type) {
      case TBP:
        // Each mapping file yields one class, added in the order the zip lists its entries.
        mappings.add(unmarshal(HibernateMapping.class, in).getHbmClass());
        break;
      case INDEX:
        ClassIndex index = unmarshal(ClassIndex.class, in);
        // The TreeSet orders indexes by their own comparison, and indexes that compare equal are
        // kept only once.
        indexes.computeIfAbsent(index.getClassId(), k -> new TreeSet<>()).add(index);
        break;
      case CONSTRAINT:
        ClassConstraint constraint = unmarshal(ClassConstraint.class, in);
        constraints.computeIfAbsent(constraint.getClassId(), k -> new ArrayList<>()).add(constraint);
        break;
      case NESTED_TABLE:
        ClassNestedTable nestedTable = unmarshal(ClassNestedTable.class, in);
        // Keyed by target class id, so a later file for the same target replaces the earlier one.
        nestedTables.put(nestedTable.getTargetClassId(), nestedTable);
        break;
      case PART_PROFILE:
        ClassPartProfile profile = unmarshal(ClassPartProfile.class, in);
        // A later profile with the same id replaces the earlier one.
        partProfiles.put(profile.getId(), profile);
        break;
      case VIEW_DDL:
        // views/<CLASS_ID>/<VIEW_NAME>.sql
        String[] parts = name.split("/");
        // For example, "views/ACCOUNT/V_MAIN.sql" gives class ACCOUNT and view V_MAIN; paths with
        // fewer than three parts are skipped.
        if (parts.length >= 3) {
          // The last four characters are cut by length, so the file name must end with ".sql".
          String viewName = parts[parts.length - 1].substring(0, parts[parts.length - 1].length() - ".sql".length());
          viewsDdl.computeIfAbsent(parts[parts.length - 2], k -> new TreeSet<>())
            .add(new ClassViewDdl(viewName, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        break;
      default:
        break;
    }
  }

  private static <T> T unmarshal(Class<T> type, InputStream in) throws JAXBException, XMLStreamException {
    JAXBContext context = CONTEXTS.get(type);
    if (context == null) {
      context = JAXBContext.newInstance(type);
      CONTEXTS.put(type, context);
    }
    // A new unmarshaller is made per call because an Unmarshaller is not thread-safe, while its
    // JAXBContext is.
    return type.cast(context.createUnmarshaller().unmarshal(XML.createXMLStreamReader(in)));
  }

  @Override
  public List<HibernateClass> getMappings() {
    // Each getter triggers the one-time load before returning its collection.
    load();
    return mappings;
  }

  @Override
  public Map<String, Set<ClassIndex>> getAllIndexes() {
    load();
    return indexes;
  }

  @Override
  public Map<String, List<ClassConstraint>> getAllConstraints() {
    load();
    return constraints;
  }

  @Override
  public Map<String, ClassNestedTable> getAllNestedTables() {
    load();
    return nestedTables;
  }

  @Override
  public Map<String, ClassPartProfile> getAllPartProfiles() {
    load();
    return partProfiles;
  }

  @Override
  public Map<String, SortedSet<ClassViewDdl>> getAllViewDdl() {
    load();
    return viewsDdl;
  }
}
