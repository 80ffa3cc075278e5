/*
 * Declares the JCommander option classes of the commands as an inheritance chain, so shared
 * options are written once. BaseParameters gives the connection, schema and log; ScriptParameters
 * adds the DDL folder and the apply flag; ArchiveParameters adds the required archive path, and
 * the command classes extend one of these. JCommander fills each public field from the option
 * named in its annotation, and absent options keep the field's Java default.
 */
package ru.fentetec.platform.dbi.deployer.runner;

import com.beust.jcommander.Parameter;

import java.util.ArrayList;
import java.util.List;

import ru.fentetec.platform.dbi.deployment.without.ide.utils.ValidateConstraints;

/**
 * The options of each command.
 */
public class ParameterList {

    /**
     * Only a holder of nested classes, so it is never instantiated.
     */
    private ParameterList() {
    }

    /**
     * What every command has: the connection, the schema and the log file.
     */
    public static class BaseParameters {
        /**
         * Every class here except HelpParameters extends BaseParameters, so parsing any of those
         * commands without -url fails with a ParameterException.
         */
        @Parameter(names = "-url", description = "JDBC url базы данных", required = true)
        public String url;

        @Parameter(names = "-user", description = "Пользователь базы данных")
        public String user;

        @Parameter(names = "-pwd", description = "Пароль пользователя")
        public String pwd;

        /**
         * Stays "public" unless -schema is given.
         */
        @Parameter(names = "-schema", description = "Схема базы данных")
        public String schema = "public";

        /**
         * Null when -log is absent.
         */
        @Parameter(names = "-log", description = "Файл журнала")
        public String fileLog;
    }

    /**
     * Commands that apply their DDL or write it to a folder.
     */
    public static class ScriptParameters extends BaseParameters {
        @Parameter(names = "-folder", description = "Папка для DDL скриптов")
        public String folder;

        /**
         * A primitive boolean option takes no value: its presence sets true and its absence leaves
         * false.
         */
        @Parameter(names = "-apply", description = "Применить изменения в базе данных")
        public boolean apply;
    }

    /**
     * Adds the required archive path to the script options; deploy, delete and MT build on it.
     */
    public static class ArchiveParameters extends ScriptParameters {
        @Parameter(names = "-jar", description = "Путь до архива", required = true)
        public String pathJarFile;
    }

    public static class DeployParameters extends ArchiveParameters {
        @Parameter(names = "-pck", description = "Файл со списком классов")
        public String pathPckFile;

        @Parameter(names = "-identifiers-without-precision", description = "Идентификаторы NUMERIC без точности")
        public boolean identifiersWithoutPrecision;

        /**
         * Boxed, so it is null when the option is absent, unlike the primitive flags, which
         * default to false.
         */
        @Parameter(names = "-skip-exists-indexes-constraints", description = "Не изменять существующие пользовательские индексы и ограничения")
        public Boolean skipExistsUserIndexConstraints;

        @Parameter(names = "-postponed", description = "Режим отложенных действий")
        public boolean postponedActionsMode;

        @Parameter(names = "-use-timestamp", description = "Все даты типа TIMESTAMP")
        public boolean useTimestampDatatype;

        /**
         * Each comma-separated item becomes a ValidateConstraints constant; the list stays null
         * when the option is absent.
         */
        @Parameter(names = "-validate-constraints", description = "Сразу проверять ограничения: ALL, FK, CHECK через запятую")
        public List<ValidateConstraints> validateConstraints;
    }

    /**
     * Extends BaseParameters directly, so clean has no -folder or -apply and declares its own
     * required -jar.
     */
    public static class CleanParameters extends BaseParameters {
        @Parameter(names = "-jar", description = "Путь до архива", required = true)
        public String pathJarFile;
    }

    /**
     * Adds a class list file and a backup folder to the archive options.
     */
    public static class DeleteParameters extends ArchiveParameters {
        @Parameter(names = "-pck", description = "Файл со списком классов")
        public String pathPckFile;

        @Parameter(names = "-backup", description = "Папка для резервных копий таблиц")
        public String backupPath;
    }

    /**
     * The two flags are independent, so either, both or neither can be given at parse time.
     */
    public static class MTParameters extends ArchiveParameters {
        @Parameter(names = "-install", description = "Установить объекты MT")
        public boolean install;

        @Parameter(names = "-uninstall", description = "Удалить объекты MT")
        public boolean uninstall;
    }

    /**
     * Its -folder is a separate field from the one in ScriptParameters, because it extends
     * BaseParameters directly.
     */
    public static class InitParameters extends BaseParameters {
        @Parameter(names = "-folder", description = "Папка для скриптов зависимостей")
        public String folder;

        @Parameter(names = "-recreate-dependencies", description = "Пересоздать представления vw_crit_ и vw_rpt_")
        public boolean recreateDependencies;
    }

    /**
     * Each flag selects one group of postponed actions.
     */
    public static class PostponedActionsParameters extends ScriptParameters {
        @Parameter(names = "-create_restrictions", description = "Группа CREATE_RESTRICTIONS")
        public boolean create_restrictions;

        @Parameter(names = "-fill_system_columns", description = "Группа FILL_SYSTEM_COLUMNS")
        public boolean fill_system_columns;
    }

    /**
     * Takes only the script options and declares none of its own.
     */
    public static class CreatePartitionParemetrs extends ScriptParameters {
    }

    public static class HelpParameters {
        /**
         * With no names this is the main parameter: it collects the bare words after the command
         * and starts empty, not null.
         */
        @Parameter(description = "Команды")
        public List<String> name = new ArrayList<>();
    }
}
