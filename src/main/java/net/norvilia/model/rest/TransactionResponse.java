package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the server's answer to addTransaction. No caller reads its fields, so unknown keys
 * are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionResponse {
}
