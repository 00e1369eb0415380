package net.norvilia.itob.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Arrays;
import java.util.List;

import net.norvilia.entity.NorviliaEntity;

/**
 * An online (ITOB) order waiting to be written to the POS. entity_id marks it processed on the
 * server, and increment_id fetches its detail lines and names its POS sales.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "entity_id",
        "increment_id"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItobOrder implements NorviliaEntity {

    private static final List<String> COLUMNS = Arrays.asList("entity_id", "increment_id");

    @JsonProperty("entity_id")
    private Long entityId;
    @JsonProperty("increment_id")
    private String incrementId;

    public Long getEntityId() {
        return entityId;
    }

    public String getIncrementId() {
        return incrementId;
    }

    @Override
    public List<String> getColumns() {
        return COLUMNS;
    }

    @Override
    public Object getValue(int field) {
        return field == 0 ? entityId : incrementId;
    }

    @Override
    public String toString() {
        return "ItobOrder{" +
                "entity_id=" + entityId +
                ", increment_id=" + incrementId +
                '}';
    }
}
