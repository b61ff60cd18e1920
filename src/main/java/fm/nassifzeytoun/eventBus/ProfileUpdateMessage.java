package fm.nassifzeytoun.eventBus;

import fm.nassifzeytoun.datalayer.Models.Profile;

/**
 * Posted with the user's profile after it was reloaded from the server.
 */
public class ProfileUpdateMessage {
    private final Profile profile;

    public ProfileUpdateMessage(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }
}
