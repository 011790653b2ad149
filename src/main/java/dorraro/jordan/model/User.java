/*
 * Holds one user record that is both a Realm-storable object and a Jackson-mapped JSON model. Each
 * public getter and setter goes through the matching realmGet$ or realmSet$ method, which on a
 * plain instance just reads or writes the protected field, while a Realm proxy subclass can
 * override those accessors. fromJson builds a User from a JSON string, toJSON turns one back into
 * an org.json object, and equals and hashCode identify a user by id alone. Unknown JSON keys are
 * ignored on input, and null fields are left out on output.
 */
package dorraro.jordan.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.realm.RealmObject;
import io.realm.bowenux_jordan_model_UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

/**
 * Ignoring unknown keys lets a response carry extra fields without making fromJson fail; NON_NULL
 * drops each null field from toJSON output, so an unset email produces no "email" key at all.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( JsonInclude.Include.NON_NULL )

public class User extends RealmObject implements bowenux_jordan_model_UserRealmProxyInterface {
    /**
     * Kept as text, so the value is stored as the JSON gives it rather than parsed into a boolean;
     * the same holds for optOut and statusId.
     */
    @JsonProperty( "active" )
    protected String active;

    /**
     * Read and written as a string in the year-month-day hour:minute:second layout, the same rule
     * used for updated; a date string in another layout makes fromJson throw.
     */
    @JsonProperty( "created" )
    @JsonFormat( shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss" )
    protected Date created;

    @JsonProperty( "email" )
    protected String email;

    @JsonProperty( "first_name" )
    protected String firstName;

    @JsonProperty( "groups" )
    protected String groups;

    /**
     * A primitive int, so JSON with no "id" key, or a null one, leaves it at 0 rather than
     * failing.
     */
    @JsonProperty( "id" )
    protected int id;

    @JsonProperty( "invite_token" )
    protected String inviteToken;

    @JsonProperty( "last_logged_in" )
    protected String lastLoggedIn;

    @JsonProperty( "last_name" )
    protected String lastName;

    @JsonProperty( "opt_out" )
    protected String optOut;

    @JsonProperty( "reference" )
    protected String reference;

    @JsonProperty( "status_id" )
    protected String statusId;

    @JsonProperty( "token" )
    protected String token;

    @JsonProperty( "updated" )
    @JsonFormat( shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss" )
    protected Date updated;

    /**
     * Only a proxy instance gets its Realm context injected here; a plain new User() skips the
     * call and stays an unmanaged object whose values live in its own fields.
     */
    public User() {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$id rather than the field, so a proxy's override supplies the value
     * when there is one; every getter and setter below follows the same rule.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId( int id ) {
        realmSet$id(id);
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName( String firstName ) {
        realmSet$firstName(firstName);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName( String lastName ) {
        realmSet$lastName(lastName);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail( String email ) {
        realmSet$email(email);
    }

    public String getActive() {
        return realmGet$active();
    }

    public void setActive( String active ) {
        realmSet$active(active);
    }

    public String getOptOut() {
        return realmGet$optOut();
    }

    public void setOptOut( String optOut ) {
        realmSet$optOut(optOut);
    }

    public String getGroups() {
        return realmGet$groups();
    }

    public void setGroups( String groups ) {
        realmSet$groups(groups);
    }

    public String getStatusId() {
        return realmGet$statusId();
    }

    public void setStatusId( String statusId ) {
        realmSet$statusId(statusId);
    }

    public String getInviteToken() {
        return realmGet$inviteToken();
    }

    public void setInviteToken( String inviteToken ) {
        realmSet$inviteToken(inviteToken);
    }

    public String getReference() {
        return realmGet$reference();
    }

    public void setReference( String reference ) {
        realmSet$reference(reference);
    }

    public String getLastLoggedIn() {
        return realmGet$lastLoggedIn();
    }

    public void setLastLoggedIn( String lastLoggedIn ) {
        realmSet$lastLoggedIn(lastLoggedIn);
    }

    public Date getUpdated() {
        return realmGet$updated();
    }

    public void setUpdated( Date updated ) {
        realmSet$updated(updated);
    }

    public Date getCreated() {
        return realmGet$created();
    }

    public void setCreated( Date created ) {
        realmSet$created(created);
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken( String token ) {
        realmSet$token(token);
    }

    /**
     * Uses a fresh ObjectMapper on each call, then parses the text back into a JSONObject, so the
     * pretty-printing whitespace has no effect on the result. Turning off FAIL_ON_EMPTY_BEANS
     * keeps Jackson from throwing when it finds a type with no serializable properties. Any
     * Jackson or org.json failure escapes as the declared Exception.
     */
    public JSONObject toJSON() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure( SerializationFeature.FAIL_ON_EMPTY_BEANS, false );
        ObjectWriter writer = mapper.writer().withDefaultPrettyPrinter();
        return new JSONObject( writer.writeValueAsString( this ) );
    }

    /**
     * Uses a new default ObjectMapper; malformed JSON or a date that does not match the pattern
     * raises IOException. Keys absent from the text leave fields null, or 0 for id, and the result
     * is an unmanaged User built in memory.
     */
    public static User fromJson( String json ) throws IOException {
        return new ObjectMapper().readValue( json, User.class );
    }

    /**
     * Two users are equal when their ids match, whatever the other fields hold. Two users both
     * carrying the default id 0 count as equal.
     */
    @Override
    public boolean equals( Object obj ) {
        if ( obj instanceof User ) {
            if ( this.getId() == ( (User) obj ).getId() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the id itself, which keeps hashCode consistent with equals: every user with id 42
     * hashes to 42, so two equal users always land in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * Plain field accessors required by the proxy interface; in this class they are the only
     * methods that read the fields directly.
     */
    @Override
    public String realmGet$active() {
        return active;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$groups() {
        return groups;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$inviteToken() {
        return inviteToken;
    }

    @Override
    public String realmGet$lastLoggedIn() {
        return lastLoggedIn;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$optOut() {
        return optOut;
    }

    @Override
    public String realmGet$reference() {
        return reference;
    }

    @Override
    public String realmGet$statusId() {
        return statusId;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public Date realmGet$updated() {
        return updated;
    }

    /**
     * The matching setters assign without any check, so null and empty strings are stored exactly
     * as given.
     */
    @Override
    public void realmSet$active( String active ) {
        this.active = active;
    }

    @Override
    public void realmSet$created( Date created ) {
        this.created = created;
    }

    @Override
    public void realmSet$email( String email ) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName( String firstName ) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$groups( String groups ) {
        this.groups = groups;
    }

    @Override
    public void realmSet$id( int id ) {
        this.id = id;
    }

    @Override
    public void realmSet$inviteToken( String inviteToken ) {
        this.inviteToken = inviteToken;
    }

    @Override
    public void realmSet$lastLoggedIn( String lastLoggedIn ) {
        this.lastLoggedIn = lastLoggedIn;
    }

    @Override
    public void realmSet$lastName( String lastName ) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$optOut( String optOut ) {
        this.optOut = optOut;
    }

    @Override
    public void realmSet$reference( String reference ) {
        this.reference = reference;
    }

    @Override
    public void realmSet$statusId( String statusId ) {
        this.statusId = statusId;
    }

    @Override
    public void realmSet$token( String token ) {
        this.token = token;
    }

    @Override
    public void realmSet$updated( Date updated ) {
        this.updated = updated;
    }
}
