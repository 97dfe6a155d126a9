package com.sap.jpe.engine.impl.helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command and keeps what it printed.
 */
public class Executor {

    /**
     * Replaced by each command's output, and empty until the first command has run.
     */
    private String mm_output = "";

    /**
     * Runs the command, split at blanks, and waits for it.
     * @return the exit code of the command
     */
    public int executeCommand(String command) throws IOException, InterruptedException {
        // The command is split on runs of whitespace, so no single argument can contain a blank;
        // stderr is merged into stdout.
        Process process = new ProcessBuilder(command.trim().split("\\s+")).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        try {
            // All output is read before waitFor; waiting first could block a process that fills
            // its pipe.
            in.transferTo(output);
        } finally {
            in.close();
        }
        // Decoded with the platform default charset.
        mm_output = output.toString();
        return process.waitFor();
    }

    /**
     * @return what the last command printed, its errors included
     */
    public String getOutputStream() {
        return mm_output;
    }
}
