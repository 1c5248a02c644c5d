/* Marks the game's own objects: screens, levels, actors and bosses. */

interface Entity {
}
