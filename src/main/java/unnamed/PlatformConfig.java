/*
 * Returns the fixed settings for this platform build. resolveMapId folds groups of map codes onto
 * shared ids, and getBasePanel creates one MenuScreen and reuses it.
 */
package unnamed;

public final class PlatformConfig implements PlatformInterface {
   BasePanel basePanel;

   @Override
   public int resolveMapId(int code) {
      // Explicit cases run before the ranges, so 21007 and 21008 map to 10017 even though they lie
      // in the 21000-21015 range. For example, 20035 becomes 30000, 22004 becomes 22001, and 10005
      // is returned unchanged.
      int mapped;
      switch(code) {
      case 20003:
      case 20027:
         mapped = 10020;
         break;
      case 20012:
      case 20014:
      case 20016:
      case 20018:
         mapped = 10016;
         break;
      case 20013:
      case 20017:
      case 20019:
      case 20022:
      case 20024:
         mapped = 20015;
         break;
      case 20025:
         mapped = 10018;
         break;
      case 20026:
         mapped = 10019;
         break;
      case 20028:
      case 20029:
      case 20030:
         mapped = 20010;
         break;
      case 21007:
      case 21008:
         mapped = 10017;
         break;
      case 23001:
         mapped = 10021;
         break;
      case 30002:
      case 30003:
         mapped = 30001;
         break;
      case 20044:
      case 20045:
      case 20046:
      case 20047:
         mapped = 20043;
         break;
      case 20048:
      case 20049:
      case 20050:
      case 20051:
         mapped = 20009;
         break;
      default:
         // All three ranges include both ends.
         if(code >= 20031 && code <= 20042) {
            mapped = 30000;
         } else if(code >= 21000 && code <= 21015) {
            mapped = 20010;
         } else if(code >= 22002 && code <= 22007) {
            mapped = 22001;
         } else {
            mapped = code;
         }
      }

      GameCanvas.logDebug("找图:  " + mapped + "   --  " + code);
      return mapped;
   }

   @Override
   public String getTag() {
      return "C";
   }

   @Override
   public BasePanel getBasePanel() {
      // Created on the first call and returned on every later call.
      if(this.basePanel == null) {
         this.basePanel = new MenuScreen();
      }

      return this.basePanel;
   }

   @Override
   public int getId() {
      return 2400;
   }

   @Override
   public int getMaxNameLength() {
      return 5;
   }

   @Override
   public String getPrefix() {
      return "P";
   }

   /**
    * Of the lettered switches, G, Q, S, T and W return true and the rest return false.
    */
   @Override
   public boolean isFeatureF() {
      return false;
   }

   @Override
   public boolean isFeatureG() {
      return true;
   }

   @Override
   public boolean isFeatureH() {
      return false;
   }

   @Override
   public boolean isFeatureI() {
      return false;
   }

   @Override
   public boolean isFeatureJ() {
      return false;
   }

   @Override
   public boolean isFeatureK() {
      return false;
   }

   @Override
   public boolean isFeatureL() {
      return false;
   }

   @Override
   public boolean isFeatureM() {
      return false;
   }

   @Override
   public boolean isFeatureN() {
      return false;
   }

   @Override
   public boolean isFeatureO() {
      return false;
   }

   @Override
   public boolean isFeatureP() {
      return false;
   }

   @Override
   public boolean isFeatureQ() {
      return true;
   }

   @Override
   public boolean isFeatureR() {
      return false;
   }

   @Override
   public boolean isFeatureS() {
      return true;
   }

   @Override
   public boolean isFeatureT() {
      return true;
   }

   @Override
   public boolean isFeatureU() {
      return false;
   }

   @Override
   public boolean isFeatureV() {
      return false;
   }

   @Override
   public boolean isFeatureW() {
      return true;
   }

   @Override
   public boolean isFeatureX() {
      return false;
   }

   // The switches the game asks for by name. Each feature panel is opened by its server message,
   // so all of them are on; this client runs on touch devices.
   public boolean hasEnhance() { return true; }
   public boolean hasIdentify() { return true; }
   public boolean hasInlay() { return true; }
   public boolean hasRefine() { return true; }
   public boolean hasStarUp() { return true; }
   public boolean hasEquipUp() { return true; }
   public boolean hasGemMining() { return true; }
   public boolean hasStage() { return true; }
   public boolean hasCoinMerchant() { return true; }
   public boolean hasBadge() { return true; }
   public boolean hasGameScreen() { return true; }
   public boolean isTouchDevice() { return true; }
   /**
    * These two are off, unlike the switches above.
    */
   public boolean usesIntStats() { return false; }
   public boolean isAlternateChannel() { return false; }
   public boolean canReply() { return true; }
   public boolean isBonusEnabled() { return true; }
}
