/*
 * Reports the commit at HEAD of a local git repository to the REST server for the configured
 * store. After checking internet access and signing in, sendHead runs "git rev-list" in the
 * configured directory. Two reader threads feed the command's output and error streams into
 * consumeSuccess and consumeError, and these set or clear the shared head field. Once the process
 * has ended and both streams are drained, sendHead reads head, sends it with the store id, and
 * requires the server to report success.
 */
package net.norvilia.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.norvilia.Mailer;
import net.norvilia.Main;
import net.norvilia.config.SendHeadConfig;
import net.norvilia.exceptions.MerchantpulseException;
import net.norvilia.jobs.service.SendHeadService;
import net.norvilia.model.rest.LoginDetails;
import net.norvilia.model.rest.LoginResponse;
import net.norvilia.model.rest.SendHeadRequest;
import net.norvilia.model.rest.SendHeadResponse;
import net.norvilia.rest.RestConsumer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SendHeadServiceImpl implements SendHeadService {

	private static Logger logger = Logger.getLogger(SendHeadService.class);

	private SendHeadConfig config;
	private RestConsumer consumer;

	/**
	 * This field is written from the reader threads started in runCommand and read by sendHead
	 * once runCommand has returned.
	 */
	private String head;

	@Autowired
	public SendHeadServiceImpl(SendHeadConfig config) {
		consumer = new RestConsumer(config.getRestLocation());
		this.config = config;
	}

	@Override
	public void sendHead() {
		boolean isOnline = Main.isInternetAvailable();
		if (!isOnline) {
			new Mailer().logMail("Internet Not Available for Store: " + config.getStoreName());
			logger.debug("Internet Not Available for Store:");
			return;
		}
		LoginResponse res = consumer.signIn(new LoginDetails(config.getRestUser(), config.getRestPassword()));
		if (res != null) {
			logger.debug("User logged in successfully.");
		} else {
			throw new MerchantpulseException(
					"Error Occured while logging in USER for Store ." + this.config.getStoreName());
		}
		try {
			String sendHeadDir = config.getGitRepoPath();
			if (sendHeadDir == null) {
				throw new MerchantpulseException(
						"Problem occured while getting Send Head Directory Path for store: " + this.config.getStoreName());
			}
			Path directory = Paths.get(sendHeadDir);
			// Resetting head before each run keeps a value from an earlier call from being sent.
			// If git prints nothing, head stays null and the check below fails.
			this.head = null;
			// rev-list with --max-count=1 prints at most one line: the commit id at HEAD.
			runCommand(directory, "git", "rev-list", "--max-count=1", "HEAD");
			if (this.head == null) {
				throw new MerchantpulseException("Problem occured while getting Git Head for store: " + this.config.getStoreName());
			}
			SendHeadRequest req = new SendHeadRequest();
			req.setCurrentHead(this.head);
			req.setStoreId(config.getStoreId());
			SendHeadResponse r = consumer.sendHead(req);
			// Only an explicit success flag from the server counts. A false flag throws, and the
			// catch below reports it.
			if (!r.getSuccess()) {
				throw new MerchantpulseException("Problem occured while Sendingn Git Head To Server.");
			}
			logger.debug("Send Head Job finished successfully.");
		} catch (Exception e) {
			new Mailer().logMail("Problem occured while running Git Head for store: " + this.config.getStoreName(),e);
			throw new MerchantpulseException("Problem occured while running Git Head for store: " + this.config.getStoreName(),e);
		}
	}

	/**
	 * Empty error lines are ignored. Any non-empty line on stderr clears head, so sendHead then
	 * fails on its null check.
	 */
	private void consumeError(String error) {
		if (error != null && error.length() > 0) {
			logger.debug("Error While getting Head " + error);
			this.head = null;
		}
	}

	/**
	 * Each output line overwrites head, so when there are several lines, the last one wins.
	 */
	private void consumeSuccess(String head) {
		this.head = head;
	}

	private void runCommand(Path directory, String... command) throws IOException, InterruptedException, ExecutionException {
		Objects.requireNonNull(directory, "directory");
		if (!Files.exists(directory)) {
			throw new RuntimeException("can't run command in non-existing directory '" + directory + "'");
		}
		// The command runs directly, not through a shell, with the given directory as its working
		// directory.
		ProcessBuilder pb = new ProcessBuilder().command(command).directory(directory.toFile());
		Process p = pb.start();
		// Output lines set the head, error lines clear it
		StreamGobbler streamGobbler = new StreamGobbler(p.getInputStream(), this::consumeSuccess);
		StreamGobbler streamGobblerError = new StreamGobbler(p.getErrorStream(), this::consumeError);
		// Each stream is read on its own thread, so the process cannot stall on a full pipe while
		// waitFor is pending.
		Future<?> output = Executors.newSingleThreadExecutor().submit(streamGobbler);
		Future<?> error = Executors.newSingleThreadExecutor().submit(streamGobblerError);
		boolean exit = p.waitFor(30, TimeUnit.SECONDS);
		// AssertionError is an Error, not an Exception, so sendHead's catch (Exception) does not
		// catch it. A timeout ends the process and leaves the method without the failure mail.
		if (!exit) {
			p.destroyForcibly();
			throw new AssertionError(String.format("Error Occured while running Git Command %b", exit));
		}
		// The process has ended, but its output may still be on its way to the head: wait for both
		// streams to be read to the end.
		output.get();
		error.get();
	}

	/**
	 * A Runnable that reads one stream line by line and hands each line to a consumer.
	 */
	private static class StreamGobbler implements Runnable {
		private InputStream inputStream;
		private Consumer<String> consumer;

		public StreamGobbler(InputStream inputStream, Consumer<String> consumer) {
			this.inputStream = inputStream;
			this.consumer = consumer;
		}

		@Override
		public void run() {
			// Reads with the platform default charset and finishes only when the stream reaches
			// its end, which happens once the process closes it.
			new BufferedReader(new InputStreamReader(inputStream)).lines().forEach(consumer);
		}
	}

}
