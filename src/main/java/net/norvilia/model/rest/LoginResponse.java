/*
 * Maps a login reply from JSON: a token, a User, a role name and type, a permission list and a
 * Training list. The @Valid marks carry bean validation into user, the permission list and
 * trainings. equals and hashCode cover the same six fields, so an unchanged instance behaves
 * consistently as a map key or set member.
 */
package net.norvilia.model.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * ignoreUnknown lets reading succeed when the reply carries keys not declared here, instead of
 * failing on them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
	"token",
	"user",
	"roleName",
	"roleType",
	"permission",
	"trainings"
})

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse implements Serializable
{

	@JsonProperty("token")
	private String token;
	@JsonProperty("user")
	@Valid
	private User user;
	@JsonProperty("roleName")
	private String roleName;
	@JsonProperty("roleType")
	private String roleType;
	// Starts null rather than empty, so with NON_NULL an unset list is omitted from output
	// entirely.
	@JsonProperty("permission")
	@Valid
	private List<String> permission = null;
	@JsonProperty("trainings")
	@Valid
	private List<Training> trainings = null;
	private final static long serialVersionUID = -2995198546519294965L;

	public LoginResponse() {
	}

	// Stores the list references as given, so later changes the caller makes to permission or
	// trainings show through this object.
	public LoginResponse(String token, User user, String roleName, String roleType, List<String> permission, List<Training> trainings) {
		this.token = token;
		this.user = user;
		this.roleName = roleName;
		this.roleType = roleType;
		this.permission = permission;
		this.trainings = trainings;
	}

	@JsonProperty("token")
	public String getToken() {
		return token;
	}

	@JsonProperty("token")
	public void setToken(String token) {
		this.token = token;
	}

	@JsonProperty("user")
	public User getUser() {
		return user;
	}

	@JsonProperty("user")
	public void setUser(User user) {
		this.user = user;
	}

	@JsonProperty("roleName")
	public String getRoleName() {
		return roleName;
	}

	@JsonProperty("roleName")
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	@JsonProperty("roleType")
	public String getRoleType() {
		return roleType;
	}

	@JsonProperty("roleType")
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	@JsonProperty("permission")
	public List<String> getPermission() {
		return permission;
	}

	@JsonProperty("permission")
	public void setPermission(List<String> permission) {
		this.permission = permission;
	}

	@JsonProperty("trainings")
	public List<Training> getTrainings() {
		return trainings;
	}

	@JsonProperty("trainings")
	public void setTrainings(List<Training> trainings) {
		this.trainings = trainings;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("token", token).append("user", user).append("roleName", roleName).append("roleType", roleType).append("permission", permission).append("trainings", trainings).toString();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(trainings).append(token).append(roleType).append(permission).append(roleName).append(user).toHashCode();
	}

	// Compares by value through EqualsBuilder on the same fields that hashCode uses, so equal
	// objects always hash alike. Lists compare with List.equals, which includes element order.
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if ((other instanceof LoginResponse) == false) {
			return false;
		}
		LoginResponse rhs = ((LoginResponse) other);
		return new EqualsBuilder()
				.append(trainings, rhs.trainings)
				.append(token, rhs.token)
				.append(roleType, rhs.roleType)
				.append(permission, rhs.permission)
				.append(roleName, rhs.roleName)
				.append(user, rhs.user)
				.isEquals();
	}

}
