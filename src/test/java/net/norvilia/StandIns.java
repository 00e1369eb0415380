package net.norvilia;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import headoffice.HeadOfficeServer;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The stand-ins of one test, as the program meets them: a fresh H2 POS database with the schema of
 * stubs/, the head office stand-in on a free port serving the given data, and a settings file in a
 * new config.home that points at both.
 */
class StandIns implements AutoCloseable {

    static final String SAMPLE_DATA = "stubs/headoffice-data.json";
    static final List<String> MAILS = Collections.synchronizedList(new ArrayList<>());
    private static int databases;

    static {
        Logger.getLogger(Mailer.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                MAILS.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    final Path home;
    final HeadOfficeServer server;
    final JdbcTemplate db;

    /** dataFile is the head office's data; settings are key=value pairs that replace the defaults. */
    StandIns(String dataFile, String... settings) throws IOException {
        home = Files.createTempDirectory("config");
        server = new HeadOfficeServer(0, dataFile, "store1", "secret");
        String url = "jdbc:h2:mem:pos" + (++databases) + ";DB_CLOSE_DELAY=-1;MODE=MSSQLServer";
        Map<String, String> values = new LinkedHashMap<>();
        values.put("url", url);
        values.put("driver", "org.h2.Driver");
        values.put("dbuser", "sa");
        values.put("dbpassword", "");
        values.put("api.base", "http://localhost:" + server.getPort() + "/");
        values.put("api.user", "store1");
        values.put("api.password", "secret");
        values.put("storeid", "1");
        values.put("storename", "Test Store");
        values.put("trans.batch.size", "100");
        values.put("trans.last.brec.no", "0");
        values.put("last.close.cash", LocalDateTime.now().minusHours(1).toString());
        values.put("send.head.dir", ".");
        for (String s : settings) {
            values.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        StringBuilder file = new StringBuilder();
        values.forEach((k, v) -> file.append(k).append('=').append(v).append('\n'));
        Files.writeString(home.resolve("application_cignal.properties"), file);
        System.setProperty("config.home", home.toString());
        System.setProperty("internet.check.host", "localhost");
        System.setProperty("internet.check.port", String.valueOf(server.getPort()));
        db = new JdbcTemplate(new DriverManagerDataSource(url, "sa", ""));
        db.execute("RUNSCRIPT FROM 'stubs/pos-schema.sql'");
        MAILS.clear();
    }

    /** Writes json to a head office data file and returns its path. */
    static String data(String json) throws IOException {
        Path file = Files.createTempFile("headoffice", ".json");
        Files.writeString(file, json);
        return file.toString();
    }

    String setting(String key) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(home.resolve("application_cignal.properties"))) {
            p.load(r);
        }
        return p.getProperty(key);
    }

    /** A product as the POS holds it: retail price with tax, in a main group and a sub-group. */
    void product(String prodNo, double retailPrice, double costPrice, String mainGroup, String subGroup) {
        db.update("insert into PRODUCT (ProdNo, Descript, RetailPrice, StdRetailPrice, CostPrice, TaxRate, ActiveFlg,"
                + " ScanCardFlg, ProductGroupMainGuid, ProductGroupSubGuid) values (?,?,?,?,?,0.1,'Y','N',?,?)",
                prodNo, "Product " + prodNo, retailPrice, retailPrice, costPrice, mainGroup, subGroup);
    }

    /** A POS sale made now; each line is {barcode, qty, unit price}. Returns its id. */
    long sale(long brecNo, String orderNo, Object[]... lines) {
        double total = 0;
        for (Object[] l : lines) {
            total += ((Number) l[1]).doubleValue() * ((Number) l[2]).doubleValue();
        }
        db.update("insert into SALE_HEADER (SaleTime, BRecNo, SaleType, SaleTotal, OrderNo) values (?,?,'RS',?,?)",
                Timestamp.valueOf(LocalDateTime.now()), brecNo, total, orderNo);
        long id = db.queryForObject("select max(Id) from SALE_HEADER", Long.class);
        for (Object[] l : lines) {
            db.update("insert into SALE_LINE (SaleId, ProdNo, QtySold, NewUPrice) values (?,?,?,?)", id, l[0], l[1], l[2]);
        }
        return id;
    }

    @Override
    public void close() {
        server.stop();
        db.execute("SHUTDOWN");
    }
}
