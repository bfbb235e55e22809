import com.taldevia.configuration.Configuration;
import com.taldevia.configuration.ini.InitFile;

/**
 * Reads the INI file given on the command line, changes one value, saves a copy under target/
 * and prints the file as a Configuration in the properties, INI and XML formats.
 */
public class ConfigurationExample {

    public static void main(String[] anArgumentList) throws Exception {
        InitFile anInitFile = new InitFile(anArgumentList[0]);
        System.out.println("db.url      = " + anInitFile.getPropertyString("db", "url"));
        System.out.println("db.pool     = " + anInitFile.getPropertyInt("db", "pool", 1));
        System.out.println("db.started  = " + anInitFile.getPropertyDate("db", "started"));
        System.out.println("net.secure  = " + anInitFile.getPropertyBoolean("net", "secure", false));
        System.out.println("shared.home = " + anInitFile.getPropertyString("shared", "home"));

        anInitFile.setPropertyInteger("net", "port", 9090);
        anInitFile.save("target/example/app.ini");
        System.out.println("net.port set to 9090 and saved to target/example/app.ini");

        Configuration aConfiguration = new Configuration(anInitFile);
        System.out.println("\n--- properties\n" + aConfiguration.exportAsProperties());
        System.out.println("--- INI\n" + aConfiguration.exportAsIni());
        System.out.println("--- XML" + aConfiguration.exportAsXml());
    }
}
