package fr.evromex.decaymod;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

// Implémentation de l'API ModMenuApi pour ouvrir l'écran de config dans la liste des mods
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    /**
     * Mod Menu supplies the parent screen, and the method reference passes it to
     * createConfigScreen as the screen to return to.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Renvoie l'écran construit dans DecayModClient.java
        return DecayModClient::createConfigScreen;
    }
}
