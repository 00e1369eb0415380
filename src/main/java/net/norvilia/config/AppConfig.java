/*
 * Spring configuration for one store. It builds the JDBC DataSource, the transaction manager and
 * the TransactionTemplate from properties, and it answers each settings interface it implements.
 * Values come from two property sources, the store file under config.home and cron.properties on
 * the classpath, and are read through Environment as it was loaded at start. The send-head dir,
 * last close-cash time and last brec no are written straight to the store file: each such write,
 * and each file read, opens the file again with commons-configuration and saves at once. Most read
 * failures are logged through Mailer and become a default or null. A failed write of the
 * close-cash time or the brec no throws MerchantpulseException.
 */
package net.norvilia.config;

import java.time.LocalDateTime;

import javax.sql.DataSource;

import net.norvilia.Mailer;
import net.norvilia.exceptions.MerchantpulseException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@ComponentScan("net.norvilia")
@PropertySources({
        // ${config.home} is resolved from the environment at start. getSettingsFile builds the
        // same path, so file writes reach the file this source loaded.
        @PropertySource("file:${config.home}/application_cignal.properties"),
        @PropertySource("classpath:cron.properties")
})
public class AppConfig implements
        RestConfigs,
        CloseCashConfig,
        CategoryConfig,
        StoreInformation,
        TransactionConfig,
        SendHeadConfig
{

    // Spring injects this. Every getter and the data source bean read through it, so the class
    // works only as a Spring-managed bean.
    @Autowired
    Environment environment;

    // Property keys of the JDBC settings. A missing key reaches the data source as null.
    private final String URL = "url";
    private final String USER = "dbuser";
    private final String DRIVER = "driver";
    private final String PASSWORD = "dbpassword";

    // DriverManagerDataSource opens a new JDBC connection on each request, with no pooling. The
    // four settings are read once, when the bean is created.
    @Bean
    DataSource dataSource() {
        DriverManagerDataSource driverManagerDataSource = new DriverManagerDataSource();
        driverManagerDataSource.setUrl(environment.getProperty(URL));
        driverManagerDataSource.setDriverClassName(environment.getProperty(DRIVER));
        driverManagerDataSource.setUsername(environment.getProperty(USER));
        driverManagerDataSource.setPassword(environment.getProperty(PASSWORD));
        return driverManagerDataSource;
    }

    // Spring passes the dataSource bean in as source, and the TransactionTemplate below runs its
    // transactions through this manager.
    @Bean
    @Autowired
    DataSourceTransactionManager transactionManager(DataSource source){
        return new DataSourceTransactionManager(source);
    }

    @Bean
    @Autowired
    TransactionTemplate getTransactionTemplate(DataSourceTransactionManager manager){
        return new TransactionTemplate(manager);
    }

    // The store's settings file, the one that Environment loaded at start.
    private String getSettingsFile() {
        return environment.getProperty("config.home") + "/application_cignal.properties";
    }

    // Adds value as text under key and saves the file. commons-configuration's addProperty adds to
    // any values the key already has, whereas saveProperty's setProperty replaces them. The method
    // returns false, after logging, only on ConfigurationException; a null value throws
    // NullPointerException to the caller.
    private boolean addProperty(String key, Object value){
        try {
            PropertiesConfiguration config = new PropertiesConfiguration(getSettingsFile());
            config.addProperty(key, value.toString());
            config.save();
            return true;
        } catch (ConfigurationException ex) {
            new Mailer().logMail("Could not Create " + key + " Property for store " + getStoreName(), ex);
            return false;
        }
    }


    //Section SendHeadConfig
    @Override
    public String getGitRepoPath() {
        // Reads send.head.dir from Environment. If it is absent, the method writes the default
        // c:/merchantpulse/lib_cignall to the file and returns it, or returns null when that write
        // fails. A NullPointerException during the read takes the same default path; any other
        // exception is logged and gives null.
        try {
            String prop = getProperty("send.head.dir");
            if(prop != null){
                return prop;
            }else{
                if(addProperty("send.head.dir", "c:/merchantpulse/lib_cignall")) return "c:/merchantpulse/lib_cignall";
                else return null;
            }
        } catch (NullPointerException e){
            new Mailer().logMail("Could not Get Send Head Dir in Property File for store " + getStoreName() + " Creating default one.", e);
            if(addProperty("send.head.dir", "c:/merchantpulse/lib_cignall")) return "c:/merchantpulse/lib_cignall";
            else return null;
        } catch (Exception e) {
            new Mailer().logMail("Could not Get Send Head Dir in Property File for store " + getStoreName(), e);
            return null;
        }
    }


    //Section RestConfigs

    public String getProperty(String name) {
        // Shared lookup for the getters below. It returns null when the key is in neither property
        // source.
        return environment.getProperty(name);
    }

    @Override
    public String getRestLocation() {
        return getProperty("api.base");
    }

    @Override
    public String getRestUser() {
        return getProperty("api.user");
    }

    @Override
    public String getRestPassword() {
        return getProperty("api.password");
    }

    @Override
    public String getStoreId() {
        return getProperty("storeid");
    }

    @Override
    public String getStoreName() {
        return getProperty("storename");
    }



    //Section CloseCashConfig
    @Override
    public void setLastDateTimeProperty(LocalDateTime dateTime) {

        // Saves dateTime under last.close.cash. Both catch blocks log and rethrow as
        // MerchantpulseException, so a failed save reaches the caller.
        try {
            setTimeProperty("last.close.cash", dateTime);
        } catch (ConfigurationException ex) {
            new Mailer().logMail("Could not Save Last Close Cash Time in Property File for store " + getStoreName() + ". The time was " + dateTime.toString(), ex);
            throw new MerchantpulseException("Could not Save Last Close Cash Time in Property File for store " + getStoreName() + ". The time was " + dateTime.toString(), ex );
        } catch (Exception e) {
            new Mailer().logMail("Could not Save Last Close Cash Time in Property File for store " + getStoreName() + ". The time was " + dateTime.toString(), e);
            throw new MerchantpulseException("Could not Save Last Close Cash Time in Property File for store " + getStoreName() + ". The time was " + dateTime.toString(), e );
        }
    }

    @Override
    public LocalDateTime getLastDateTimeProperty() {
        // Returns null on any failure, including a missing key, because calling toString on the
        // absent value throws inside getTimeProperty. Callers must handle null.
        try {
            return getTimeProperty("last.close.cash");
        } catch (ConfigurationException ex) {
            new Mailer().logMail("Could not Get Last Close Cash Time in Property File for store " + getStoreName(), ex);
            return null;
        } catch (Exception e) {
            new Mailer().logMail("Could not Get Last Close Cash Time in Property File for store " + getStoreName(), e);
            return null;
        }
    }

    // Opens the file again, so it sees values saved after start, which the Environment source does
    // not. LocalDateTime.parse needs ISO local date-time text in the form that
    // LocalDateTime.toString gives.
    private LocalDateTime getTimeProperty(String prop) throws ConfigurationException {
        PropertiesConfiguration config = new PropertiesConfiguration(getSettingsFile());
        return LocalDateTime.parse(config.getProperty(prop).toString());
    }

    // Replaces any earlier value and saves at once. getTimeProperty reads the saved text back with
    // LocalDateTime.parse.
    private void setTimeProperty(String prop, LocalDateTime dateTime) throws ConfigurationException {
        PropertiesConfiguration config = new PropertiesConfiguration(getSettingsFile());
        config.setProperty(prop, dateTime);
        config.save();
    }

    // Replaces the key's value with the text of value and saves. It returns false, after logging,
    // on any exception, including the NullPointerException from a null value.
    private boolean saveProperty(String key, Object value){
        try {
            PropertiesConfiguration config = new PropertiesConfiguration(getSettingsFile());
            config.setProperty(key, value.toString());
            config.save();
            return true;
        } catch (ConfigurationException ex) {
            new Mailer().logMail("Could not Save " + key + " Property for store " + getStoreName(), ex);
            return false;
        } catch (Exception ex) {
            new Mailer().logMail("Could not Save " + key + " Property for store " + getStoreName(), ex);
            return false;
        }
    }

    @Override
    public String getDefaultCategoryId() {
        return getProperty("default.category.id");
    }

    @Override
    public String getDefaultCategoryName() {
        return getProperty("default.category.name");
    }


    @Override
    public int getTransBatchSize() {
        // Falls back to 100 when trans.batch.size is missing or not an int. For example, "250"
        // gives 250, while an absent value or "abc" makes parseInt throw and gives 100. Zero or
        // negative values pass through unchanged.
        try {
            return Integer.parseInt(getProperty("trans.batch.size"));
        } catch (Exception e){
            return 100;
        }
    }


    @Override
    public Long getLastBrecNo() {
        // Read from the file on disk, where setLastBrecNo writes it. There is no default here,
        // unlike the batch size. A missing or non-numeric value is logged and thrown.
        try {
            return Long.parseLong(new PropertiesConfiguration(getSettingsFile()).getString("trans.last.brec.no"));
        } catch (Exception e) {
            new Mailer().logMail("Could not get Last Brec No in Property File for store " + getStoreName(), e);
            throw new MerchantpulseException("Could not get Last Brec No in Property File for store " + getStoreName(), e);
        }
    }

    @Override
    public void setLastBrecNo(Long brecNo){
        // Stores the number as text, replacing the previous one. A false from saveProperty becomes
        // a MerchantpulseException, so the caller cannot go on as if the number were saved. A null
        // brecNo throws NullPointerException before any write.
        boolean added = saveProperty("trans.last.brec.no", brecNo.toString());
        if(!added) throw new MerchantpulseException("Last Brec No can not be saved. Please check alerts email for further details.");
    }



}
