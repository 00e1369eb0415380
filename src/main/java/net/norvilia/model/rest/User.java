package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The signed-in user inside LoginResponse. No caller reads its fields, so unknown keys are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Serializable {

    private final static long serialVersionUID = 1L;
}
