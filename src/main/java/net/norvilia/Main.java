package net.norvilia;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.norvilia.jobs.JobType;
import net.norvilia.jobs.service.JobService;
import net.norvilia.service.JobServiceFactory;

import org.quartz.SchedulerException;

public class Main {

    /**
     * Registers the four jobs in this order. main itself returns once the last one is scheduled.
     */
    public static void main(String[] args) throws FileNotFoundException, SchedulerException, InterruptedException {
        JobService service = JobServiceFactory.getJobsService();

        service.scheduleJob(JobType.SEND_TRANSACTIONS);
        service.scheduleJob(JobType.GET_PRODUCTS);
        service.scheduleJob(JobType.GET_PROMOTIONS);
        service.scheduleJob(JobType.SEND_HEAD);
    }


    /**
     * Returns true only if a TCP connection to the server opens within 30000 ms (30 seconds). The
     * host and port are the system properties internet.check.host and internet.check.port, by
     * default backend.example and 443. Any IOException, timeout included, gives false.
     * try-with-resources closes the socket either way.
     */
    public static boolean isInternetAvailable() {
        String host = System.getProperty("internet.check.host", "backend.example");
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, Integer.getInteger("internet.check.port", 443)), 30000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
