/*
 * Gathers server-wide decay settings as public mutable fields with defaults, plus one ModeConfig
 * for each of the two modes.
 */
package fr.evromex.decaymod.config;

public class DecayConfig {

    public int webServerPort = 8080;

    // ---- TIMER ------
    public boolean isPaused = true;
    public boolean showTimerBossBar = true;

    // ---- OVERLAY ------
    public boolean showOverlay = true;

    // ---- MODES ------
    public String _activeModeInfo = "Valid options are: 'aura' or 'pulse'";
    public String activeMode = "aura";

    public boolean targetSinglePlayer = false;
    public boolean globalInterDimension = false;
    public int maxAnchorPlayers = 0;
    public boolean usePseudoRandom = true;

    public ModeConfig pulse = new ModeConfig();
    public ModeConfig aura = new ModeConfig();

    public DecayConfig() {
        // Replaces ModeConfig's default radius of 32 blocks, so pulse scans 512 blocks while aura
        // scans only 24.
        this.pulse.scanRadiusBlocks = 512;
        this.aura.scanRadiusBlocks = 24;
    }
}
