/*
 * Migrates the stored Realm schema and supplies the configuration that uses it, at schema version
 * 3. For an old version up to 2, migrate adds haveNotes to Audio and creates the Note and Tag
 * classes, deleting Audio rows first when the version is below 2. For any other version change it
 * just deletes all Audio rows. Both branches reset RequestAudio's since-update preference to "0".
 */
package dorraro.jordan;

import android.content.Context;

import dorraro.jordan.network.request.RequestAudio;
import dorraro.jordan.util.L;
import dorraro.jordan.util.PrefsDataStore;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class Migration implements RealmMigration {

    /**
     * Used only to reach PrefsDataStore during migrate.
     */
    Context context;

    Migration(Context context) {
        this.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        final RealmSchema schema = realm.getSchema();
        L.d("Migration: oldVersion:" + oldVersion + " newVersion:" + newVersion);
        // Version 2 is upgraded in place; older ones lose their teachings first. Both gain the
        // haveNotes field and the Note and Tag classes.
        if (oldVersion <= 2) {
            // For example, oldVersion 1 drops every Audio row and then applies the same schema
            // changes as version 2.
            if (oldVersion < 2) {
                realm.delete("Audio");
            }
            RealmObjectSchema audioSchema = schema.get("Audio");

            //Adding a new field haveNotes
            L.d("Adding new haveNotes field");
            // A primitive int field, so existing Audio rows get 0.
            audioSchema.addField("haveNotes", Integer.TYPE);

            RealmObjectSchema noteSchema = schema.create("Note")
                    .addField("id", Integer.TYPE, FieldAttribute.PRIMARY_KEY)
                    .addField("userId", Integer.TYPE)
                    .addField("teachingId", Integer.TYPE)
                    .addField("playbackSeconds", Long.TYPE)
                    .addField("note", String.class)
                    .addField("updated", Date.class)
                    .addField("created", Date.class);

            // Tag's teachings list links to Audio, so the Audio class must already exist in the
            // schema.
            RealmObjectSchema tagSchema = schema.create("Tag")
                    .addField("id", Integer.TYPE, FieldAttribute.PRIMARY_KEY)
                    .addField("name", String.class)
                    .addField("updated", Date.class)
                    .addField("created", Date.class)
                    .addRealmListField("teachings", schema.get("Audio"));

            PrefsDataStore.getInstance(context).putString(RequestAudio.PREF_SINCE_UPDATE_KEY, "0");
        } else if (oldVersion != newVersion) {
            L.d("Deleting all audio objects on model change");
            PrefsDataStore.getInstance(context).putString(RequestAudio.PREF_SINCE_UPDATE_KEY, "0");
            realm.delete("Audio");
        }
    }

    public RealmConfiguration getConfiguration() {
        return new RealmConfiguration.Builder()
                .schemaVersion(3).migration(this).build();
    }
}
